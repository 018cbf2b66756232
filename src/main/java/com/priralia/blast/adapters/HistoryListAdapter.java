/*
 * Binds a list of borrowed-item records into a RecyclerView in one of two modes fixed at
 * construction. In current-loan mode each row shows a due-back date, colored by how close it is,
 * and a renew button. In past-loan mode each row shows the return date. The mode picks both the
 * row layout in onCreateViewHolder and the branch taken in onBindViewHolder, so the renew button
 * is looked up and touched only in current mode. Tapping renew disables the button and calls the
 * renew endpoint through apiRenew; the button is re-enabled when the call ends, and on success the
 * host's runnable is run.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.helper.OtherHelpers;
import com.priralia.blast.models.res.History;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// used for current and past items list
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {
    // Variables
    private List<History.HistoryItem> listItems;
    private Context context;
    /**
     * Fixed for the adapter's life; onCreateViewHolder, the ViewHolder constructor and
     * onBindViewHolder must all agree on it, since buttonRenew exists only in the current-items
     * layout.
     */
    private boolean isCurrent;
    /**
     * Supplied by the host and run after a successful renewal; may be null, in which case nothing
     * is run.
     */
    private Runnable runOnRenew;

    // Constructor
    public HistoryListAdapter(Context context, Runnable runOnRenew, List<History.HistoryItem> listItems, boolean isCurrent) {
        this.context = context;
        this.listItems = listItems;
        this.isCurrent = isCurrent;
        this.runOnRenew = runOnRenew;
    }

    // Create View Holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Depending on if the list is for current items or returned items, the view is different
        View row = null;
        // Every row in one adapter gets the same layout, so the adapter needs only one view type.
        if (isCurrent) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_list_current_item, parent, false);
        } else {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_list_item, parent, false);
        }

        return new ViewHolder(row);
    }

    // View Holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        private TextView textViewTrnsDate;

        private Button buttonRenew;

        public ViewHolder(View itemView) {
            super(itemView);

            // On Item Click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapterPosition();
                }
            });

            textViewTrnsDate = itemView.findViewById(R.id.adapterHistoryListItem_textViewTrnsDate);
            textViewTitle = itemView.findViewById(R.id.adapterHistoryListItem_textViewItemTitle);

            // Left null in past-items mode; onBindViewHolder only reaches it when isCurrent is
            // true.
            if (isCurrent) {
                buttonRenew = itemView.findViewById(R.id.adapterHistoryListItem_buttonRenew);
            }
        }
    }

    // Bind View holder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // get values
        String title = listItems.get(position).getItemLbpTitle();
        String transactionDate;

        // Title
        holder.textViewTitle.setText(title);

        // For Current Items list
        if (isCurrent) {
            // get difference between due date and today
            int diff = OtherHelpers.getDateDiffFromToday(listItems.get(position).getTrdeDueBack());

            // Firstly, check if the item is OD (Overdue)
            if (diff > 24) {
                // If so, set texts red
                transactionDate = context.getResources().getString(R.string.was_due_back) + " ";
                // A diff above 24 counts as overdue: for diff 30 the label reads was_due_back and
                // the text turns dark red, and the renew check below then hides the button, so the
                // red stays.
                holder.textViewTrnsDate.setTextColor(ContextCompat.getColor(context, R.color.colorRedDark));
            } else {
                transactionDate = context.getResources().getString(R.string.due_back) + " ";
                // Resetting the color here matters because rows are recycled; a row that was red
                // for an overdue item would otherwise keep that color.
                holder.textViewTrnsDate.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
            }

            // set transaction date
            transactionDate += listItems.get(position).getTrdeDueBack();
            holder.textViewTrnsDate.setText(transactionDate);

            // Check if item is close to its due date
            if (diff < -24 || diff > 24) {
                // If not, hide renew option
                holder.buttonRenew.setVisibility(View.INVISIBLE);
            } else {
                // otherwise show renew option
                holder.textViewTrnsDate.setTextColor(ContextCompat.getColor(context, R.color.colorAccentLight));
                // Only a diff from -24 to 24 inclusive reaches here, and this accent color
                // overrides the one set above: diff 10 gives due_back in accent with the button
                // shown, while diff -30 keeps the default color with the button hidden.
                holder.buttonRenew.setVisibility(View.VISIBLE);
            }

            // On Click listener for the Renew button
            holder.buttonRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Renew tapped", Toast.LENGTH_SHORT).show();
                    // Disabled until the request finishes, so repeated taps can't send several
                    // renewals for the same loan.
                    holder.buttonRenew.setEnabled(false);

                    // trde_id
                    long trdeId = listItems.get(position).getTrdeId();

                    // The completion runnable re-enables this holder's button whether the call
                    // succeeds, returns another code or fails.
                    apiRenew(trdeId, new Runnable() {
                        @Override
                        public void run() {
                            holder.buttonRenew.setEnabled(true);
                        }
                    });
                }
            });
        } else {
            // If the list is not for current items the values are setup differently

            // Return date
            String returned = "Returned on: " + listItems.get(position).getTrdeReturned();
            // Past-items rows never touch buttonRenew, which their layout lacks.
            holder.textViewTrnsDate.setText(returned);
        }
    }

    // Renew API call
    private void apiRenew(long trdeId, Runnable runOnCompletion) {
        // On Android, Retrofit's enqueue runs the request off the main thread and delivers these
        // callbacks on the main thread, so toasts and view changes here are allowed.
        Api.client.renewItem(trdeId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only the SUCCESS code counts; any other HTTP code shows no message but still
                // re-enables the button below.
                if (response.code() == ResponseCode.SUCCESS) {
                    if (runOnRenew != null) {
                        runOnRenew.run();
                    }
                    Toast.makeText(context, "Successfully renewed", Toast.LENGTH_SHORT).show();
                }

                // Runs for every response, whatever its code.
                if (runOnCompletion != null) {
                    runOnCompletion.run();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network or conversion errors land here; the button is re-enabled before the
                // failure toast.
                if (runOnCompletion != null) {
                    runOnCompletion.run();
                }
                Toast.makeText(context, "Failed to renew", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Get item count
    @Override
    public int getItemCount() {
        return listItems.size();
    }

    // set list items
    public void setListItems(ArrayList<History.HistoryItem> listItems) {
        // Replaces the reference rather than copying it, then redraws every row; getItemCount
        // reads the new list's size.
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }
}
