/*
 * Lists the items queued for checkout, reading titles, barcodes and the count straight from
 * AppData's checkout list. Each row's remove button asks for confirmation. Yes removes the item at
 * the row's bound position through AppData, passing on the runnable given to the constructor.
 */
package com.priralia.blast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.data.AppData;

public class CheckoutListAdapter extends RecyclerView.Adapter<CheckoutListAdapter.ViewHolder> {

    /**
     * Handed to AppData.removeCheckoutItemAt with every confirmed removal.
     */
    private Runnable runnable;
    private Context context;
    private Button buttonCompleteCheckout;

    public CheckoutListAdapter(Context c, Runnable runnable){
        context = c;
        this.runnable = runnable;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView bookId;
        public AppCompatImageButton removeButton;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textViewTitle);
            bookId = view.findViewById(R.id.textViewBookId);
            removeButton = view.findViewById(R.id.buttonRemoveItem);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(AppData.getCheckoutItemAt(position).getItemLbpTitle());
        // The label from resources, a space, then the barcode.
        String bookIdStr = context.getString(R.string.checkout_list_book_id_label) + " " + AppData.getCheckoutItemAt(position).getItdeBarcode();
        holder.bookId.setText(bookIdStr);

        // Read back from the view after it is set, so the dialog names the title this row shows.
        final String bookTitle = holder.title.getText().toString();

        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Cancelable, so back or a tap outside closes it with no removal, like No.
                builder.setTitle("Remove "+bookTitle+" from checkouts?")
                        .setIcon(R.drawable.alert_icon)
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the position this row was bound with, captured when the
                                // listener was set.
                                AppData.removeCheckoutItemAt(position, runnable);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the size of AppData's checkout list, the same list onBindViewHolder
        // indexes.
        return AppData.getCheckoutList().size();
    }
}
