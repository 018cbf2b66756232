/*
 * Shows each copy of an item as an expandable row: tapping the copy-number toggle opens a lower
 * panel with location, call number and the current patron. A mail icon beside the patron asks to
 * have that copy transferred. Binding fills the text through setValues, colors the dropdown arrow
 * by availability and wires the toggle that expands the row; a lone copy is expanded at once. The
 * mail icon leads through a confirmation dialog in onRequestTransfer to requestTransfer. That
 * method sends the request with ids from LoginPreferences and reports the outcome through one
 * shared LoadingAlert.
 */
package com.priralia.blast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.ItemDetails;
import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.helper.LoadingAlert;
import com.priralia.blast.models.res.Item;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemDetailsCopiesAdapter extends RecyclerView.Adapter<ItemDetailsCopiesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Item.ItemCopy> itemCopies;
    /**
     * Created once in the constructor and reused by every transfer request from this adapter.
     */
    private LoadingAlert loadingAlert;
    private String message;

    public ItemDetailsCopiesAdapter(Context context, ArrayList<Item.ItemCopy> itemCopies) {
        this.context = context;
        this.itemCopies = itemCopies;

        // The runnable finishes the activity only when context is an ItemDetails; with any other
        // context it does nothing.
        loadingAlert = new LoadingAlert(context,
                "Request sent",
                "Failed to send request", new Runnable() {
            @Override
            public void run() {
                if (context instanceof ItemDetails) {
                    ((ItemDetails) context).finish();
                }
            }
        }, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_details_copies, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Text and click handlers are set first; the toggle listener below is attached before any
        // programmatic check, so the single-copy expansion fires it.
        setValues(holder, itemCopies.get(position));

        // Green when the copy is available, red otherwise; set on every bind since holders are
        // recycled.
        if (itemCopies.get(position).isAvailable()) {
            holder.toggleButtonDropdown.setBackgroundResource(R.drawable.toggle_dropdown_green_bkground);
        } else {
            holder.toggleButtonDropdown.setBackgroundResource(R.drawable.toggle_dropdown_red_bkground);
        }

        // setup listener
        holder.toggleButtonCopyNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the dropdown arrow in step with the copy-number toggle, which the user
                // taps; the lower panel uses GONE so a collapsed row takes no space.
                holder.toggleButtonDropdown.setChecked(isChecked);

                if (isChecked) {
                    holder.constraintLayoutLower.setVisibility(View.VISIBLE);
                } else {
                    holder.constraintLayoutLower.setVisibility(View.GONE);
                }
            }
        });

        // expand the copy if it is the only one
        if (getItemCount() == 1) {
            // Works only because the listener was set above: setChecked(true) fires it, which
            // checks the dropdown and shows the lower panel. With two or more copies nothing is
            // changed here.
            holder.toggleButtonCopyNo.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before copies arrive and filled
        // later through setItemCopies.
        return itemCopies != null ? itemCopies.size() : 0;
    }

    public void setItemCopies(ArrayList<Item.ItemCopy> itemCopies) {
        this.itemCopies = itemCopies;
        // Redraws every row, so the single-copy expansion is checked again against the new count.
        this.notifyDataSetChanged();
    }


    // set values
    private void setValues(ViewHolder holder, Item.ItemCopy itemCopy) {
        // set copy no
        String copyNo = context.getString(R.string.item_details_copy_label) + " " + itemCopy.getItdeCopy();
        // Label and value are joined with a space, for example the copy label followed by copy
        // number 2.
        holder.toggleButtonCopyNo.setText(copyNo);

        // Location
        if (itemCopy.getItloName() != null) {
            // Each optional line follows the same rule: a null value hides the row with GONE;
            // otherwise the label is prefixed and the row is made visible again, which matters
            // when a recycled holder had hidden it.
            String location = context.getString(R.string.item_details_location_label) + " " + itemCopy.getItloName();
            holder.textViewLocation.setText(location);
            holder.textViewLocation.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLocation.setVisibility(View.GONE);
        }

        if (itemCopy.getItdeCallNumber() != null) {
            String callNumber = context.getString(R.string.item_details_call_no_label) + " " + itemCopy.getItdeCallNumber();
            holder.textViewCallNo.setText(callNumber);
            holder.textViewCallNo.setVisibility(View.VISIBLE);
        } else {
            holder.textViewCallNo.setVisibility(View.GONE);
        }


        // The patron line and mail icon are hidden only when both names are null; with at least
        // one name present both are shown, and the icon is the only route to a transfer request.
        if ((itemCopy.getPtrnFirstname() == null) && (itemCopy.getPtrnLastname()) == null){
            holder.textViewPatronName.setVisibility(View.GONE);
            holder.imageViewSendMail.setVisibility(View.GONE);
        }else{
            String patron = context.getString(R.string.item_details_patron_label) + " " + itemCopy.getPtrnFirstname() + " " + itemCopy.getPtrnLastname();
            holder.textViewPatronName.setText(patron);
            holder.textViewPatronName.setVisibility(View.VISIBLE);
            holder.imageViewSendMail.setVisibility(View.VISIBLE);
        }

        // Request Transfer
        holder.imageViewSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email and copy id are read from this copy when the icon is tapped and handed
                // to the confirmation step.
                onRequestTransfer(itemCopy.getPtrnEmail(), itemCopy.getItdeId());
            }
        });
    }


    // Show Alert for request transfer with confirmation
    private void onRequestTransfer(final String recipientEmail, final long itdeId) {
            // Nothing is sent until the user taps Yes; No just closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("Confirm request transfer?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestTransfer(recipientEmail, itdeId);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
    }

    private void requestTransfer(String recipientEmail, long itdeId) {
        // Shown before the call so it covers the whole wait; each callback path below dismisses it
        // once.
        loadingAlert.showDialog();
        // The requester's organisation and patron ids come from LoginPreferences, the recipient is
        // the patron holding the copy, and itdeId names the copy.
        Api.client.sendTransferRequest(
                LoginPreferences.getOrgId(),
                LoginPreferences.getPtrnId(),
                recipientEmail,
                itdeId
        ).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any code other than SUCCESS, including other 2xx codes, is treated as an error.
                if (response.code() == ResponseCode.SUCCESS) {
                    loadingAlert.dismissWithSuccess();
                } else {
                    loadingAlert.dismissWithError();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A network failure gets this toast in addition to dismissWithError.
                Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
                loadingAlert.dismissWithError();
            }
        });
    }



    /**
     * Looks up the row's views once per holder, so binding doesn't search the view tree for each
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        private ToggleButton toggleButtonCopyNo;
        private ToggleButton toggleButtonDropdown;
        private ConstraintLayout constraintLayoutLower;
        private TextView textViewLocation;
        private TextView textViewCallNo;
        private TextView textViewPatronName;
        private ImageView imageViewSendMail;

        public ViewHolder(View itemView) {
            super(itemView);

            toggleButtonCopyNo = itemView.findViewById(R.id.adapterItemDetails_toggleButtonCopyNo);
            toggleButtonDropdown = itemView.findViewById(R.id.adapterItemDetails_toggleButtonDropdown);
            constraintLayoutLower = itemView.findViewById(R.id.adapterItemDetails_constrainLayoutLower);
            textViewLocation = itemView.findViewById(R.id.adapterItemDetails_textViewLocation);
            textViewCallNo = itemView.findViewById(R.id.adapterItemDetails_textViewCallNo);
            textViewPatronName = itemView.findViewById(R.id.adapterItemDetails_textViewPatronName);
            imageViewSendMail = itemView.findViewById(R.id.adapterItemDetails_imageViewSendMail);
        }
    }
}
