/*
 * Binds the books of one HistoryDetailsPojo into rows by index, showing id, title and whether each
 * book was returned. The row count comes from getBookListSize. Tapping a row toggles its title
 * between one line and full length, using a flag on the holder that each bind resets.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.models.HistoryDetailsPojo;

public class HistoryDetailListAdapter extends RecyclerView.Adapter<HistoryDetailListAdapter.ViewHolder> {
    private Context context;
    /**
     * One object that answers per-book values by index rather than a list of items.
     */
    private HistoryDetailsPojo historyDetails;

    public HistoryDetailListAdapter (Context c,HistoryDetailsPojo h){
        context = c;
        this.historyDetails = h;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView id;
        public TextView title;
        public TextView returnStatus;
        /**
         * Expansion state belongs to the holder. Each bind starts the row collapsed again.
         */
        private boolean isMultiLined = false;

        public ViewHolder(View itemView) {
            super(itemView);

            // Tapping a row toggles between a single-line and a full title
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag and view change together, so each tap flips the other way.
                    if(isMultiLined) {
                        title.setSingleLine(true);

                        isMultiLined = false;
                    } else {
                        title.setSingleLine(false);

                        isMultiLined = true;
                    }
                }
            });

            // All three views are looked up once per holder and reused on every bind.
            id = itemView.findViewById(R.id.textViewBookId);
            title = itemView.findViewById(R.id.textViewBookTitle);
            returnStatus = itemView.findViewById(R.id.textViewReturnStatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_detail_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.id.setText(historyDetails.getBook_idAt(position));
        holder.title.setText(historyDetails.getBook_titleAt(position));
        holder.title.setSingleLine(true);
        holder.isMultiLined = false;

        // findViewById gives null when the inflated layout lacks that view; the status is then
        // skipped.
        if (holder.returnStatus != null) {
            // Only 1 counts as returned; any other value, e.g. 0, shows the borrowing text.
            if(historyDetails.getReturnedAt(position) == 1) {
                holder.returnStatus.setText(context.getString(R.string.history_detail_list_item_returned));
            } else {
                holder.returnStatus.setText(context.getString(R.string.history_detail_list_item_borrowing));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count comes from the same object the At accessors read.
        return historyDetails.getBookListSize();
    }
}
