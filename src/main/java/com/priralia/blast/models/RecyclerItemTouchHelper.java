/*
 * An ItemTouchHelper callback configured with drag and swipe directions, plus a listener interface
 * that passes swipe events on with the adapter position.
 */
package com.priralia.blast.models;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags passed straight to
     * SimpleCallback, which uses them to decide which gestures are allowed.
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener ) {

        super ( dragDirs, swipeDirs );
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public interface RecyclerItemTouchHelperListener
    {
        /**
         * Adds the adapter position to the framework's two-argument swipe callback.
         */
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
