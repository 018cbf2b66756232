/*
 * Shows one toggle button for each category in ItemCategoriesData, labelled with its name.
 * Checking or unchecking a button tells BrowseFragment the category id and new state, and each
 * bind reads the checked state back from the fragment, so the fragment owns which categories are
 * selected. With no category array the list has no rows.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.data.ItemCategoriesData;
import com.priralia.blast.fragments.BrowseFragment;

public class CategoryButtonsAdapter extends RecyclerView.Adapter<CategoryButtonsAdapter.ViewHolder> {

    private Context context;
    /**
     * Receives every toggle and answers isCategorySelected on each bind.
     */
    private BrowseFragment fragment;
    public CategoryButtonsAdapter (Context context, BrowseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ToggleButton toggleButton;

        public ViewHolder(View itemView) {
            super(itemView);

            toggleButton = itemView.findViewById(R.id.recyclerViewCategoryItem_toggleButton);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The same name is used for on and off, so the label never changes with the state; setText
        // shows it at once.
        holder.toggleButton.setTextOn(ItemCategoriesData.getItemCategories()[position].getIttyName());
        holder.toggleButton.setTextOff(ItemCategoriesData.getItemCategories()[position].getIttyName());
        holder.toggleButton.setText(ItemCategoriesData.getItemCategories()[position].getIttyName());
        CompoundButton.OnCheckedChangeListener onCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Position is fixed at bind time; the id is looked up in the array when the toggle
                // fires.
                fragment.fetchItemListandAddOrRemoveCategory(ItemCategoriesData.getItemCategories()[position].getIttyId(), isChecked);
            }
        };

        // A reused toggle shows whether this category is selected. The old listener is removed
        // first, so this does not reach the fragment.
        holder.toggleButton.setOnCheckedChangeListener(null);
        holder.toggleButton.setChecked(fragment.isCategorySelected(ItemCategoriesData.getItemCategories()[position].getIttyId()));

        holder.toggleButton.setOnCheckedChangeListener(onCheckChangedListener);
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so onBindViewHolder never indexes it.
        return ItemCategoriesData.getItemCategories() == null ? 0 : ItemCategoriesData.getItemCategories().length;
    }



}
