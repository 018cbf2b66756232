/*
 * Read-only record of one past loan: id, title, checkout and return dates kept as strings, a
 * return status and a day count.
 */
package com.priralia.blast.models;

public class HistoryItem {

    private String id, title, checkout_date, return_date;
    /**
     * Both ints default to 0 when not filled, so a real 0 cannot be told apart from a missing
     * value.
     */
    private int return_status, days;

    public String getCheckout_date() {
        return checkout_date;
    }

    public String getReturn_date() {
        return return_date;
    }

    public int getReturn_status() {
        return return_status;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
    public int getDays() {
        return days;
    }
}
