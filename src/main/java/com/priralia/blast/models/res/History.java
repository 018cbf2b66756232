/*
 * Holds one page of loan history. It has four flags for the current, under-thirty, thirty-to-sixty
 * and over-sixty groups, the index of the group this page belongs to, and the loans in that group.
 * Each HistoryItem returns its three dates passed through OtherHelpers.getDate, while ids, title
 * and age are returned as stored. HistoryItem is a non-static inner class, so each instance is
 * tied to an enclosing History.
 */
package com.priralia.blast.models.res;

import com.priralia.blast.helper.OtherHelpers;

import java.util.ArrayList;

public class History {

    private boolean currentlyBorrowedIsAvailable;

    private boolean thirtyOldIsAvailable;
    private boolean thirtyToSixtyOldIsAvailable;
    private boolean olderThanSixtyIsAvailable;
    /**
     * Only the value 0 is given meaning here, through isCurrent; other values are stored but not
     * interpreted.
     */
    private int selectedList;

    private ArrayList<HistoryItem> requestedList;


    public class HistoryItem {
        private long trnsId;
        private long trdeId;
        private long itdeId;
        private String itemLbpTitle;
        private String trnsDate;
        private String trdeDueBack;
        private String trdeReturned;
        /**
         * Defaults to 0 when not filled.
         */
        private int daysOld;

        public long getTrnsId() {
            return trnsId;
        }

        public long getTrdeId() {
            return trdeId;
        }

        public long getItdeId() {
            return itdeId;
        }

        public String getItemLbpTitle() {
            return itemLbpTitle;
        }

        /**
         * The three date getters apply OtherHelpers.getDate to the stored string on every call;
         * the raw text is never exposed.
         */
        public String getTrnsDate() {
            return OtherHelpers.getDate(trnsDate);
        }

        public String getTrdeDueBack() {
            return OtherHelpers.getDate(trdeDueBack);
        }

        public String getTrdeReturned() {
            return OtherHelpers.getDate(trdeReturned);
        }

        public int getDaysOld() {
            return daysOld;
        }
    }

    public boolean isCurrentlyBorrowedIsAvailable() {
        return currentlyBorrowedIsAvailable;
    }

    public boolean isThirtyOldIsAvailable() {
        return thirtyOldIsAvailable;
    }

    public boolean isThirtyToSixtyOldIsAvailable() {
        return thirtyToSixtyOldIsAvailable;
    }

    public boolean isOlderThanSixtyIsAvailable() {
        return olderThanSixtyIsAvailable;
    }

    // the first list (index 0) holds the currently borrowed items
    public boolean isCurrent() {
        return selectedList == 0;
    }

    /**
     * Returns the stored list itself, so callers' changes are visible in this object. It is null
     * if never filled.
     */
    public ArrayList<HistoryItem> getRequestedList() {
        return requestedList;
    }
}
