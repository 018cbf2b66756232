/*
 * Carries one user's favourite request for a book within an organisation. The ids and the
 * is_insert flag are set at creation, while book_title and status_code are filled in later through
 * setters. The object is Serializable and every field can be changed through a setter.
 */
package com.priralia.blast.models;

import java.io.Serializable;

public class FavouritePoJo implements Serializable {

    private String user_id, book_id, org_id, book_title;
    private boolean is_insert;
    /**
     * Stays 0 until setStatus_code is called.
     */
    private int status_code;

    /**
     * The argument order is user, org, book, which differs from the field order of user, book,
     * org. Swapping the two String ids still compiles, so mistakes here are not caught.
     */
    public FavouritePoJo(String user_id, String org_id, String book_id, boolean is_insert) {
        this.user_id = user_id;
        this.org_id = org_id;
        this.book_id = book_id;
        this.is_insert = is_insert;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getBook_title() {
        return book_title;
    }

    public void setBook_title(String book_title) {
        this.book_title = book_title;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public boolean isIs_insert() {
        return is_insert;
    }

    public void setIs_insert(boolean is_insert) {
        this.is_insert = is_insert;
    }
}
