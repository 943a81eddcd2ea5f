/*
 * An activity implements this, and a fragment calls it with an album's id and title.
 */
package com.jalnenia.hdwallpapers;

/**
 * Lets a fragment ask its activity to show the grid of another album.
 */
public interface FragmentUpdateListener {

    void onFragmentUpdate(String albumId, String albumTitle);
}
