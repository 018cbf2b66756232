/*
 * Result of a return request, splitting identifiers into those returned successfully and those
 * rejected as invalid, each held as a list of strings.
 */
package com.priralia.blast.models.res;

import java.util.ArrayList;

public class ReturnRes {
    private ArrayList<String> itemsSuccessfullyReturned;
    private ArrayList<String> invalidItems;

    /**
     * Either list may be null rather than empty when not filled.
     */
    public ArrayList<String> getItemsSuccessfullyReturned() {
        return itemsSuccessfullyReturned;
    }

    public ArrayList<String> getInvalidItems() {
        return invalidItems;
    }
}
