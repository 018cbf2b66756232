/*
 * Has the same constructor shape as FavouritePoJo but exposes only the book title, book id and
 * status code and has no setters. As a result, user_id, org_id and is_insert cannot be read back
 * after construction.
 */
package com.priralia.blast.models;

import java.io.Serializable;

public class NotifyPoJo implements Serializable {

    private String user_id, book_id, org_id, book_title;
    private boolean is_insert;
    private int status_code;

    /**
     * The arguments are user, org, book. book_title and status_code stay null and 0 after
     * construction.
     */
    public NotifyPoJo(String user_id, String org_id, String book_id, boolean is_insert) {
        this.user_id = user_id;
        this.org_id = org_id;
        this.book_id = book_id;
        this.is_insert = is_insert;
    }

    public String getbook_title() {
        return this.book_title;
    }

    public String getbook_id() {
        return this.book_id;
    }

    public int getStatus_code() {
        return this.status_code;
    }

}
