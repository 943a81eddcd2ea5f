/*
 * Immutable value for one photo, built by GridFragment's parsePhotos from an album feed entry.
 * Being Serializable lets it travel in intents or bundles, and the fixed serialVersionUID keeps
 * serialized copies readable while the fields stay the same.
 */
package com.jalnenia.hdwallpapers.model;

import java.io.Serializable;

/**
 * A photo of an album feed. It is handed to FullScreenViewActivity as an intent extra.
 */
public class Wallpaper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The url of the entry's first media content, which GridFragment loads as the grid thumbnail.
     */
    private String url;

    // address of the photo's own JSON entry, which holds the full resolution image
    private String photoJson;

    // byte count of the image, as text
    private String rawSize;

    // title of the album
    private String category;

    public Wallpaper(String url, String photoJson, String rawSize, String category) {
        this.url = url;
        this.photoJson = photoJson;
        this.rawSize = rawSize;
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public String getPhotoJson() {
        return photoJson;
    }

    public String getRawSize() {
        return rawSize;
    }

    public String getCategory() {
        return category;
    }
}
