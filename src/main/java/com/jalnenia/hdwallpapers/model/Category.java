/*
 * Immutable value for one album: its feed id and photo count, built by SplashActivity from the
 * album feed and stored through PrefManager.
 */
package com.jalnenia.hdwallpapers.model;

/**
 * An album of the photo feed, shown as a category in the drawer.
 */
public class Category {

    private String id;

    private int numPhotos;

    public Category(String id, int numPhotos) {
        this.id = id;
        this.numPhotos = numPhotos;
    }

    public String getId() {
        return id;
    }

    public int getNumPhotos() {
        return numPhotos;
    }
}
