/*
 * Holds one library book's catalogue record with read-only getters and is marked Serializable, so
 * the whole object can be passed between components.
 */
package com.priralia.blast.models;

import java.io.Serializable;

public class Book implements Serializable
{
    /**
     * Only material_type and book_org are set by a constructor. The other fields keep null or 0
     * unless they are filled by reflection, so callers of the getters should expect those
     * defaults.
     */
    private String book_id,title,author,publisher,call_number,description,location,material_type,book_org;
    private int is_available,total_book,days;

    public Book(String material_type,String book_org){
        this.material_type= material_type;
        this.book_org=book_org;
    }
    /**
     * This constructor leaves material_type null, so getMaterial_Type returns null for objects
     * built this way.
     */
    public Book(String book_org){
        this.book_org=book_org;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getLocation() {
        return this.location;
    }

    public String getMaterial_Type() {return material_type;}

    public String getCall_No() {
        return this.call_number;
    }

    public String getDescription() {
        return description;
    }

    public int getIs_available() {
        return this.is_available;
    }

    public int gettotal_books() {
        return this.total_book;
    }
    public int getdays() {
        return this.days;
    }
}
