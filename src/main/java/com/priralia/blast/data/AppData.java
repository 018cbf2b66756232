/*
 * Holds the current checkout items and return codes in static in-memory lists that every caller
 * shares. Each change goes through a static method that then runs an optional callback or tells an
 * optional adapter, so the UI can refresh after the list changes.
 */
package com.priralia.blast.data;

import android.util.Log;

import com.priralia.blast.adapters.ReturnListAdapter;
import com.priralia.blast.models.res.Patron;
import com.priralia.blast.models.res.PostScanCheck;

import java.util.ArrayList;
import java.util.List;

public class AppData {
    public static final String ISSUER = "BLAST-MOBILE-APP";
    private static List<PostScanCheck> checkoutList = new ArrayList<PostScanCheck>();
    private static ArrayList<String> returnList = new ArrayList<String>();
    /**
     * Static, so setPatron on any instance replaces the value that every instance sees.
     */
    private static Patron patron;

    // Setters
    public void setPatron(Patron patron) {
        this.patron = patron;
    }

    // Getters
    public Patron getPatron() { return this.patron; }

    // Checkout
    public static void addCheckoutItem(PostScanCheck postScanCheck, Runnable runnable){
        // Unlike return codes, checkout items are not checked for duplicates.
        checkoutList.add(postScanCheck);
        if(runnable != null)
          runnable.run();
    }

    public static PostScanCheck getCheckoutItemAt(int itemPosition) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return checkoutList.get(itemPosition);
    }

    public static void removeCheckoutItemAt(int itemPosition, Runnable runnable) {
        checkoutList.remove(itemPosition);
        if(runnable != null)
          runnable.run();
    }

    public static void removeAllCheckoutItems(Runnable runnable) {
        checkoutList.clear();
        if(runnable != null)
            runnable.run();
    }

    /**
     * Returns the live shared list, so changes a caller makes to it skip the callbacks.
     */
    public static List<PostScanCheck> getCheckoutList(){
        return checkoutList;
    }

    public static ArrayList<Long> getCheckoutItemIdList(){
        // A new list is built on each call, in the same order as the checkout list.
        ArrayList<Long> itdeIdList = new ArrayList<Long>();

        for(PostScanCheck postScanCheck: checkoutList){
            itdeIdList.add(Long.valueOf(postScanCheck.getItdeId()));
            Log.d("Item Id - ", String.valueOf(postScanCheck.getItdeId()));
        }
        return itdeIdList;
    }

    // Return
    public static boolean addReturnCode(String codeString, ReturnListAdapter adapter) {
        // Duplicates are rejected: adding "A" twice returns true, then false, and the adapter is
        // told only the first time.
        if(!returnList.contains(codeString)){
            returnList.add(codeString);
            if (adapter != null)
              adapter.onNotifyDataSetChanged();
            return true;
        }
        return false;
    }

    public static void removeReturnCodeAt(int itemPosition, ReturnListAdapter adapter) {
        // remove(int) removes by position, not by matching string.
        returnList.remove(itemPosition);
        if (adapter != null)
          adapter.onNotifyDataSetChanged();
    }

    public static void removeAllReturnCodes(ReturnListAdapter adapter) {
        returnList.clear();
        if (adapter != null)
          adapter.onNotifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList<String> getReturnCodes(){
        return returnList;
    }

}
