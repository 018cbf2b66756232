/*
 * Adds fixed spacing around every RecyclerView row: the same top and bottom offsets and equal left
 * and right offsets, in pixels, whatever the position.
 */
package com.priralia.blast.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacing extends RecyclerView.ItemDecoration {
    private final int spaceBottom, spaceTop, spaceHorizontal;

    public ItemSpacing (int spaceBottom, int spaceTop, int spaceHorizontal) {
        this.spaceBottom = spaceBottom;
        this.spaceTop = spaceTop;
        this.spaceHorizontal = spaceHorizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = this.spaceBottom;
        outRect.top = this.spaceTop;
        // Left and right share one value, so each row gets equal side margins.
        outRect.right = outRect.left = this.spaceHorizontal;
    }
}
