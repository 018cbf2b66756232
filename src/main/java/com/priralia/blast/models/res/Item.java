/*
 * Full detail for one catalogue item: descriptive text, copy counts, a favourite flag and a list
 * of physical copies. Each ItemCopy carries its copy label, location name, call number,
 * availability and patron name and email strings. ItemCopy is a non-static inner class, so each
 * copy belongs to an enclosing Item instance.
 */
package com.priralia.blast.models.res;

import java.util.ArrayList;

public class Item {

    private long itemId;

    private String itemTitle;

    private String itemAuthor;

    private String itemType;

    private String itemPublisher;

    private String itemDescription;

    /**
     * Here the counts are ints and the id is a long, whereas Items.Item keeps counts as Strings
     * and its id as an int. Nothing here keeps availableCopies at or below totalCopies or ties
     * either one to the size of copies.
     */
    private int availableCopies;

    private int totalCopies;

    private boolean favourite;

    private ArrayList<ItemCopy> copies;

    public long getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemAuthor() {
        return itemAuthor;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemPublisher() {
        return itemPublisher;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public int getAvailableCopies() {
        return availableCopies;
    }

    public int getTotalCopies() {
        return totalCopies;
    }

    public boolean isFavourite() {
        return favourite;
    }

    /**
     * Returns the live list, or null when none was supplied.
     */
    public ArrayList<ItemCopy> getCopies() {
        return copies;
    }

    public class ItemCopy {
        private long itdeId;
        private String itdeCopy;
        private String itloName;
        private String itdeCallNumber;
        /**
         * The patron name and email fields are plain strings and stay null when not filled.
         */
        private String ptrnFirstname;
        private String ptrnLastname;
        private String ptrnEmail;
        private boolean available;

        public long getItdeId() {
            return itdeId;
        }

        public String getItdeCopy() {
            return itdeCopy;
        }

        public String getItloName() {
            return itloName;
        }

        public String getItdeCallNumber() {
            return itdeCallNumber;
        }

        public String getPtrnFirstname() {
            return ptrnFirstname;
        }

        public String getPtrnLastname() {
            return ptrnLastname;
        }

        public String getPtrnEmail() {
            return ptrnEmail;
        }

        /**
         * Defaults to false when not filled, so an incomplete copy reads as unavailable.
         */
        public boolean isAvailable() {
            return available;
        }
    }
}
