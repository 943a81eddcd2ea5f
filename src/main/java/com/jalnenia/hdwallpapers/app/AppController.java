/*
 * Application singleton that the screens reach through getInstance. onCreate stores the instance
 * and creates the PrefManager. The Volley queue and image loader are built on first use and shared
 * by all requests. The photo list is a handoff: GridFragment sets it before starting the pager,
 * and getPhotosList returns that same list object.
 */
package com.jalnenia.hdwallpapers.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalnenia.hdwallpapers.model.Wallpaper;
import com.jalnenia.hdwallpapers.util.PrefManager;

import java.util.ArrayList;

/**
 * The application: holds the Volley request queue and image loader, the stored settings and the
 * wallpapers the grid hands to the pager.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set in onCreate; getInstance returns null to anything that runs before the application is
     * created.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    private PrefManager pref;

    /**
     * Starts empty, so a read before any grid tap gets an empty list, not null.
     */
    private ArrayList<Wallpaper> photosList = new ArrayList<Wallpaper>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        pref = new PrefManager(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public PrefManager getPrefManger() {
        return pref;
    }

    public RequestQueue getRequestQueue() {
        // Created once on first use, with the application context so the queue holds no activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Shares the one queue, so image loads and feed requests go through the same
            // dispatchers.
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class tag, so every request carries a tag that
        // cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // There is nothing to cancel if no request ever created the queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ArrayList<Wallpaper> getPhotosList() {
        return photosList;
    }

    public void setPhotosList(ArrayList<Wallpaper> photosList) {
        this.photosList = photosList;
    }

    /**
     * Bitmaps of the image loader, kept in memory up to an eighth of the app's memory.
     */
    private static class LruBitmapCache extends LruCache<String, Bitmap> implements
            ImageLoader.ImageCache {

        LruBitmapCache() {
            // The capacity is in kilobytes: with a 256 MB heap limit, 268435456 / 1024 / 8 = 32768
            // KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Uses the same unit as the capacity; a bitmap under 1 KB counts as 0.
            return value.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
