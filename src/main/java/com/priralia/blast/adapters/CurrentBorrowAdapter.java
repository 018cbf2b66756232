/*
 * Shows currently borrowed items from a list of HistoryItem, one row each with the title and
 * return date. The list is kept by reference and indexed by position. Tapping a row toggles its
 * title between one line and full length, using a flag on the holder that each bind resets.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.models.HistoryItem;

import java.util.List;

public class CurrentBorrowAdapter extends RecyclerView.Adapter<CurrentBorrowAdapter.ViewHolder> {
    private Context context;

    private List<HistoryItem> historyDetails;

    public CurrentBorrowAdapter (Context c, List<HistoryItem> h){
        context = c;
        this.historyDetails = h;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView id;
        public TextView days;
        public TextView title;
        /**
         * The expansion flag lives on the holder. Each bind starts the row collapsed again.
         */
        private boolean isMultiLined = false;
        public Button btn_renew;

        public ViewHolder(View itemView) {
            super(itemView);

            // Tapping a row toggles between a single-line and a full title
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag and view change together, so the next tap always flips the other way.
                    if(isMultiLined) {
                        title.setSingleLine(true);

                        isMultiLined = false;
                    } else {
                        title.setSingleLine(false);

                        isMultiLined = true;
                    }
                }
            });

            btn_renew = itemView.findViewById(R.id.btn_renew);
            // Title is found after the listener is set; the listener only reads it on a click,
            // when the constructor has finished.
            title = itemView.findViewById(R.id.textViewBookTitle);
            days = itemView.findViewById(R.id.textViewBookDays);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_borrow_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(historyDetails.get(position).getTitle());
        holder.title.setSingleLine(true);
        // Resetting only the view would leave an expanded flag, and the first tap on the reused
        // row would do nothing visible.
        holder.isMultiLined = false;

        // The return date string is shown as given.
        holder.days.setText(historyDetails.get(position).getReturn_date());
    }

    @Override
    public int getItemCount() {
        return historyDetails.size();
    }
}
