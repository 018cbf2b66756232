/*
 * Request body whose field names become the JSON keys. The setters let one instance be reused,
 * changing the page, filters, favourites flag, author mode and search text between requests.
 * Fields left null, such as searchText or categories, are omitted by Gson's default settings.
 */
package com.priralia.blast.models.req;

import java.util.ArrayList;

/**
 * Body of get-items: the page to fetch and the filters on it.
 */
public class GetItems {
    private int page;
    private int limit;
    private boolean getCategories;
    /**
     * A null list sends no key at all, which is not the same as sending an empty list.
     */
    private ArrayList<Long> categories;
    private boolean getFavourites;
    private boolean searchByAuthor;
    /**
     * Whether this text is matched against titles or authors depends on searchByAuthor.
     */
    private String searchText;

    public GetItems(int page, int limit, boolean getCategories, ArrayList<Long> categories) {
        this.page = page;
        this.limit = limit;
        this.getCategories = getCategories;
        this.categories = categories;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setGetCategories(boolean getCategories) {
        this.getCategories = getCategories;
    }

    public ArrayList<Long> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Long> categories) {
        this.categories = categories;
    }

    public void setGetFavourites(boolean getFavourites) {
        this.getFavourites = getFavourites;
    }

    public void setSearchByAuthor(boolean searchByAuthor) {
        this.searchByAuthor = searchByAuthor;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
