/*
 * Keeps the app's settings in one private SharedPreferences file: the category list, serialised to
 * a JSON string under one key, and the feed address, which falls back to a string resource until
 * something sets it. storeCategories and getCategories form a round trip, so the field names
 * written in one must match those read in the other. Both writes use commit, so the value is on
 * disk when the call returns.
 */
package com.jalnenia.hdwallpapers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnenia.hdwallpapers.R;
import com.jalnenia.hdwallpapers.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings: the categories fetched at start and the address of the photo feed.
 */
public class PrefManager {

    private static final String PREF_NAME = "hdwallpapers";

    private static final String KEY_CATEGORIES = "categories";

    private static final String KEY_FEED_URL = "feed_url";

    private Context context;

    private SharedPreferences pref;

    public PrefManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app, and every PrefManager opens the
        // same file by name.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the categories as a JSON array of {"id", "numPhotos"} objects.
     */
    public void storeCategories(List<Category> albums) {
        JSONArray array = new JSONArray();
        try {
            for (Category album : albums) {
                array.put(new JSONObject().put("id", album.getId())
                        .put("numPhotos", album.getNumPhotos()));
            }
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which an int can't be
        }
        // An empty list stores "[]", which getCategories reads back as an empty list.
        pref.edit().putString(KEY_CATEGORIES, array.toString()).commit();
    }

    /**
     * The stored categories, in the order they were stored; empty when none are.
     */
    public List<Category> getCategories() {
        List<Category> albums = new ArrayList<Category>();
        try {
            // When nothing has been stored yet, this defaults to "[]", so a fresh install yields
            // an empty list instead of a parse error.
            JSONArray array = new JSONArray(pref.getString(KEY_CATEGORIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject album = array.getJSONObject(i);
                albums.add(new Category(album.getString("id"), album.getInt("numPhotos")));
            }
        } catch (JSONException e) {
            // A malformed entry also discards the entries parsed before it, so callers get either
            // the whole list or none of it.
            albums.clear();
        }
        return albums;
    }

    public String getFeedUrl() {
        // The stored address wins, and the resource value is used only until setFeedUrl has been
        // called.
        return pref.getString(KEY_FEED_URL, context.getString(R.string.feed_url));
    }

    public void setFeedUrl(String feedUrl) {
        pref.edit().putString(KEY_FEED_URL, feedUrl).commit();
    }
}
