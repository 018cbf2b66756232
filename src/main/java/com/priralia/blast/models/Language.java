/*
 * Immutable pairing of a language's display name, an image resource id and an int value, all fixed
 * at construction.
 */
package com.priralia.blast.models;

public class Language {

    private String name;
    /**
     * Stored as a plain int; this class never resolves or checks it.
     */
    private int imageResId;
    private int value;

    public Language(String name, int imageResId, int value) {
        this.name = name;
        this.imageResId = imageResId;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getValue() {
        return value;
    }

}
