/*
 * Holds one page of catalogue search results: an overall total, the count on this page, the item
 * categories and the item list. Items.Item is the short listing form, with counts as Strings and a
 * toString for display. ItemDetail adds a copy id and an unavailable flag to it. ItemCategory
 * carries a type id and name plus a mutable active flag. All three are non-static inner classes,
 * so each instance needs an enclosing Items object.
 */
package com.priralia.blast.models.res;

import java.io.Serializable;
import java.util.ArrayList;

public class Items {

    /**
     * total and currentListTotal are stored separately. Nothing checks that currentListTotal
     * matches items.size() or stays at or below total.
     */
    private int total;

    private int currentListTotal;

    private ItemCategory[] itemCategories;

    private ArrayList<Item> items;

    public int getTotal() {
        return total;
    }

    public int getCurrentListTotal() {
        return currentListTotal;
    }

    /**
     * Returns the array itself, not a copy, so element changes such as setActive persist in this
     * object.
     */
    public ItemCategory[] getItemCategories() {
        return itemCategories;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public class Item implements Serializable {
        private int itemId;

        protected String itemLbpTitle;

        protected String itemLbpAuthor;

        protected String ittyName;

        /**
         * The counts are Strings, so callers have to parse them before doing arithmetic.
         */
        private String availableCopies;

        private String totalCopies;

        private String itemVol;

        public int getItemId() {
            return itemId;
        }

        public String getItemLbpTitle() {
            return itemLbpTitle;
        }

        public String getItemLbpAuthor() {
            return itemLbpAuthor;
        }

        public String getIttyName() {
            return ittyName;
        }

        public String getAvailableCopies() {
            return availableCopies;
        }

        public String getTotalCopies() {
            return totalCopies;
        }

        public String getItemVol() {
            return itemVol;
        }

        @Override
        public String toString() {
            // Builds six labelled lines, each ending in a newline. For example, title T, author A,
            // null volume, type Book, available 2 and total 3 give
            // Title:T\nAuthor:A\nVolume:null\nType:Book\nAvailable:2\nTotal:3\n, because %s prints
            // null as the text null.
            return String.format("Title:%s\nAuthor:%s\nVolume:%s\nType:%s\nAvailable:%s\nTotal:%s\n", itemLbpTitle, itemLbpAuthor,
                    itemVol, ittyName, availableCopies, totalCopies);
        }

    }

    /**
     * Reads the inherited protected title, author and type fields directly, but reaches the
     * private itemId only through getItemId.
     */
    public class ItemDetail extends Item {
        private int itdeId;

        /**
         * An int flag rather than a boolean; its meaning for values other than 0 is not defined
         * here.
         */
        private int isUnavailable;

        public int getItdeId() {
            return itdeId;
        }

        public int getIsUnavailable() {
            return isUnavailable;
        }
    }

    public class ItemCategory {
        private long ittyId;
        private String ittyName;
        /**
         * Starts false, and setActive is the only way it changes.
         */
        private boolean isActive = false;

        /**
         * Because this is an inner class, it is built as items.new ItemCategory(id, name) from an
         * existing Items instance.
         */
        public ItemCategory(long ittyId, String ittyName) {
            this.ittyId = ittyId;
            this.ittyName = ittyName;
        }

        public long getIttyId() {
            return ittyId;
        }

        public String getIttyName() {
            return ittyName;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }
    }
}
