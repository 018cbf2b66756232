/*
 * Wraps a return date and a list of borrowed books, exposing each book's id, title and returned
 * value by index rather than exposing the list itself.
 */
package com.priralia.blast.models;

import java.util.List;

public class HistoryDetailsPojo {

    private String return_date;
    private List<HistoryBooks> books;

    /**
     * Valid indexes run from 0 to getBookListSize()-1. Any other index throws
     * IndexOutOfBoundsException, and a null list throws NullPointerException.
     */
    public String getBook_idAt(int i) {
        return books.get(i).book_id;
    }


    public String getBook_titleAt(int i) {
        return books.get(i).book_title;
    }

    public int getReturnedAt(int position) {
        return books.get(position).returned;
    }

    public int getBookListSize() {
        return books.size();
    }

    public String getReturn_date() {
        return return_date;
    }

    /**
     * The outer class can read these private fields, which is how the ...At accessors reach them.
     */
    private class HistoryBooks {
        private String book_id, book_title;
        private int returned;
    }
}
