/*
 * Lists the return codes kept in AppData, one row each, with a clear button that removes that
 * code. The adapter keeps no list of its own: text and count are read from AppData on every call,
 * and removal goes through AppData.removeReturnCodeAt with this adapter passed along.
 * onNotifyDataSetChanged redraws the rows and then runs the host's runnable.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.data.AppData;

public class ReturnListAdapter extends RecyclerView.Adapter<ReturnListAdapter.ViewHolder> {
    private Context context;
    /**
     * Supplied by the host and run after each redraw in onNotifyDataSetChanged; a null here would
     * make that call throw.
     */
    private Runnable runnable;

    public ReturnListAdapter(Context context, Runnable runnable) {
        this.context = context;
        this.runnable = runnable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_return, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       // position indexes AppData's list directly, so it must match the size getItemCount reads
       // from the same list.
       holder.textView.setText(AppData.getReturnCodes().get(position));

       holder.buttonClear.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // The holder's current position, not the one from bind time. There is none until
                // the list has been laid out again after a removal.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) AppData.removeReturnCodeAt(current, ReturnListAdapter.this);
           }
       });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return AppData.getReturnCodes() != null ?
                AppData.getReturnCodes().size() : 0;
    }

    public void onNotifyDataSetChanged() {
        notifyDataSetChanged();
        // Runs after the redraw is requested, so the host's code runs with the adapter already
        // notified.
        runnable.run();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
            private TextView textView;
            private ImageButton buttonClear;

        private ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.adReturn_textView);
            buttonClear = itemView.findViewById(R.id.adReturn_imgBtnClear);
        }
    }
}
