/*
 * Shows the titles from a list of HistoryItem in the history detail row layout; it sets no id,
 * return status or day text. Tapping a row toggles its title between one line and full length,
 * with a flag on the holder that each bind clears.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.models.HistoryItem;

import java.util.List;

public class Demo_HistoryAdapter extends RecyclerView.Adapter<Demo_HistoryAdapter.ViewHolder> {
    private Context context;

    private List<HistoryItem> historyDetails;

    public Demo_HistoryAdapter (Context c, List<HistoryItem> h){
        context = c;
        this.historyDetails = h;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView id;
        public TextView days;
        public TextView title;
        /**
         * Expansion state belongs to the holder, not the item. Each bind starts the row collapsed
         * again.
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
            // Assigned after the listener is set; the listener reads title only on a click.
            title = itemView.findViewById(R.id.textViewBookTitle);
            days = itemView.findViewById(R.id.textViewBookDays);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same row layout as HistoryDetailListAdapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_detail_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(historyDetails.get(position).getTitle());
        holder.title.setSingleLine(true);
        // With only the view reset, a reused expanded holder would need two taps to expand.
        holder.isMultiLined = false;
    }

    @Override
    public int getItemCount() {
        // One row per HistoryItem in the list.
        return historyDetails.size();
    }
}
