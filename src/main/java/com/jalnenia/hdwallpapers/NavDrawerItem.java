/*
 * Immutable row data, set once in the constructor and read by NavDrawerListAdapter to fill a
 * drawer row.
 */
package com.jalnenia.hdwallpapers;

/**
 * A category row of the navigation drawer.
 */
public class NavDrawerItem {

    private String id;

    private String title;

    /**
     * A drawable resource id, passed to setImageResource.
     */
    private int icon;

    /**
     * When false, the adapter hides the count whatever its value.
     */
    private boolean isCounterVisible;

    private int count;

    public NavDrawerItem(String id, String title, int icon, boolean isCounterVisible, int count) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCounterVisible() {
        return isCounterVisible;
    }

    public int getCount() {
        return count;
    }
}
