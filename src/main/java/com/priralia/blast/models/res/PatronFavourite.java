/*
 * Reply flag telling whether a favourite insert took place; it is false by default.
 */
package com.priralia.blast.models.res;

public class PatronFavourite {

    private boolean didInsert;

    public boolean isDidInsert() {
        return didInsert;
    }
}
