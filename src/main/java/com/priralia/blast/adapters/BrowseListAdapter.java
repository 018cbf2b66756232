/*
 * Binds browse results into list rows showing title, category, volume and an available/total copy
 * count coloured by availability. Tapping a row opens ItemDetails with the item as an extra.
 * Long-pressing toggles a title between one and five lines, and lastSelectedItemTitle remembers
 * the expanded title so that expanding another collapses it. convert runs on recycled rows; it
 * resets that row's title and drops the tracker when it points at the reused view.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priralia.blast.ItemDetails;
import com.priralia.blast.R;
import com.priralia.blast.models.res.Items;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class BrowseListAdapter extends BaseQuickAdapter<Items.Item, BaseViewHolder> {
    private Context context;
    /**
     * Title view last long-pressed, or null; shared by the long-click listener and convert.
     */
    private TextView lastSelectedItemTitle = null;

    public BrowseListAdapter(Context context, ArrayList<Items.Item> items) {
        super(R.layout.browse_list_item, items);
        this.context = context;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Items.Item item = getItem(position);
                Intent intent = new Intent(context, ItemDetails.class);
                // A context that is not an Activity needs this flag to start an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("item", item);
                context.startActivity(intent);
            }
        });
        // Long press expands the title; only one title stays expanded at a time
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                TextView title = view.findViewById(R.id.browseListItem_textViewTitle);

                if (title.getMaxLines() == 1) {
                    title.setMaxLines(5);
                }
                else {
                    title.setMaxLines(1);
                }

                // Example: A is expanded and B is long-pressed; B goes to five lines, A goes back
                // to one, and B is tracked. Long-pressing B again collapses it, and it stays
                // tracked.
                if (lastSelectedItemTitle != null && lastSelectedItemTitle != title) {
                    lastSelectedItemTitle.setMaxLines(1);
                    lastSelectedItemTitle = null;
                }

                lastSelectedItemTitle = title;

                return true;
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, Items.Item item) {
        // Both counts are shown as given, e.g. "2/5". The colour below parses the available count
        // as an int, so "0" picks colorNotAvailable and "2" picks colorAvailable.
        String availability = String.format("%s/%s", item.getAvailableCopies(), item.getTotalCopies());

        TextView textViewVol = helper.getView(R.id.browseListItem_textViewVol);

        // A reused row starts with its title on one line, whichever title was expanded in it.
        TextView title = helper.getView(R.id.browseListItem_textViewTitle);
        title.setMaxLines(1);
        if (lastSelectedItemTitle == title) lastSelectedItemTitle = null;

        if (item.getItemVol() == null || (item.getItemVol() != null && item.getItemVol().isEmpty())) {
            textViewVol.setVisibility(View.GONE);
        }
        else {
            textViewVol.setVisibility(View.VISIBLE);
            textViewVol.setText(String.format("V%s", item.getItemVol()));
        }

        helper.setText(R.id.browseListItem_textViewTitle, item.getItemLbpTitle())
            .setText(R.id.browseListItem_textViewCategory, item.getIttyName())
            .setText(R.id.browseListItem_textViewAvailability, availability)
            .setTextColor(R.id.browseListItem_textViewAvailability, ContextCompat.getColor(context, Integer.parseInt(item.getAvailableCopies()) > 0 ? R.color.colorAvailable : R.color.colorNotAvailable));
    }
}
