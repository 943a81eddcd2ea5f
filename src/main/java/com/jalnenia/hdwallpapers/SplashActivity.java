/*
 * Starts with a request for the feed's album list that bypasses Volley's cache. A response with at
 * least one album replaces the stored categories and opens HDWallpapersActivity. A network error,
 * malformed JSON and an empty album list all go to onFetchFailed. That method either opens the
 * main screen on the stored categories or, with none stored, shows an error and finishes.
 */
package com.jalnenia.hdwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Category;
import com.jalnenia.hdwallpapers.util.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: fetches the albums of the photo feed, stores them as the categories and opens the
 * main screen. Offline, or on a feed with no albums, it goes on with the categories stored before,
 * if any.
 */
public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static final String TAG_FEED = "feed";
    private static final String TAG_ENTRY = "entry";
    /**
     * Each album entry gives its id and its photo count as objects whose $t member holds the
     * value.
     */
    private static final String TAG_ID = "gphoto$id";
    private static final String TAG_NUM_PHOTOS = "gphoto$numphotos";
    private static final String TAG_T = "$t";

    private PrefManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = AppController.getInstance().getPrefManger();
        // Feed address F gives F?alt=json&kind=album; GridFragment appends /albumid/<id> to the
        // same address to get photos.
        String url = pref.getFeedUrl() + "?alt=json&kind=album";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<Category> albums = new ArrayList<Category>();
                            JSONArray entries = response.getJSONObject(TAG_FEED)
                                    .getJSONArray(TAG_ENTRY);
                            for (int i = 0; i < entries.length(); i++) {
                                JSONObject album = entries.getJSONObject(i);
                                // getInt throws JSONException if $t is not numeric, and one bad
                                // entry fails the whole list.
                                albums.add(new Category(
                                        album.getJSONObject(TAG_ID).getString(TAG_T),
                                        album.getJSONObject(TAG_NUM_PHOTOS).getInt(TAG_T)));
                            }
                            // An empty list is never stored, so it cannot overwrite categories
                            // saved by an earlier launch.
                            if (albums.isEmpty()) {
                                onFetchFailed();
                                return;
                            }
                            // Stored before openMainScreen, so the categories are in place when
                            // the main screen starts.
                            pref.storeCategories(albums);
                            openMainScreen();
                        } catch (JSONException e) {
                            onFetchFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFetchFailed();
                    }
                });
        // With caching off, each launch goes to the network; an offline launch falls back to the
        // stored categories rather than a cached response.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Shared by every failure path; categories stored by an earlier successful launch keep the app
     * usable offline.
     */
    private void onFetchFailed() {
        if (pref.getCategories().isEmpty()) {
            Toast.makeText(this, R.string.msg_unknown_error, Toast.LENGTH_LONG).show();
            finish();
        } else {
            openMainScreen();
        }
    }

    private void openMainScreen() {
        startActivity(new Intent(this, HDWallpapersActivity.class));
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }
}
