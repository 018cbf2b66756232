/*
 * Caches the item categories in one static array shared across the app.
 */
package com.priralia.blast.data;

import com.priralia.blast.models.res.Items;

public class ItemCategoriesData {
    private static Items.ItemCategory[] itemCategories;

    public static Items.ItemCategory[] getItemCategories() {
        return itemCategories;
    }

    public static void setItemCategories(Items.ItemCategory[] itemCategs) {
        itemCategories = itemCategs;
    }

    /**
     * Treats a missing array and an empty array alike.
     */
    public static boolean isNullorEmpty() {
        return (itemCategories == null || itemCategories.length == 0);
    }
}
