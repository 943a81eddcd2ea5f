/*
 * loadImage is the entry point. It tags the view with the url and shows a bitmap from memory at
 * once, or else starts a BitmapWorkerTask. The task runs on the thread pool: it finds or downloads
 * the file through ImageCache, decodes it subsampled toward mImageSize, and stores the bitmap in
 * memory. Back on the main thread it sets the bitmap only if the view still wants that url.
 * addImageCache must run before loadImage, flushCache or closeCache, since they all use the cache.
 */
package com.jalnenia.hdwallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from the network off the main thread, through an ImageCache, decoded at about the
 * size given.
 */
public class ImageFetcher {

    /**
     * The target side length in pixels; subsampling never takes either side of the decoded image
     * below this.
     */
    private int mImageSize;

    private ImageCache mImageCache;

    private boolean mFadeInBitmap = true;

    /**
     * Volatile because the main thread sets it while worker threads read it.
     */
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    /**
     * The activity handles its own rotation, so the cache lives as long as this fetcher and needs
     * no fragment to outlive the activity.
     */
    public void addImageCache(FragmentManager fragmentManager,
                              ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * While true, running loads stop early and set no image.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
        mImageCache.flush();
    }

    public void closeCache() {
        mImageCache.close();
    }

    /**
     * Shows the image of the url in the view: at once from memory, else once it is read from disk
     * or downloaded.
     */
    public void loadImage(String url, ImageView imageView) {
        // The tag records the view's current request; a task that finishes for an older url sees a
        // different tag and sets nothing.
        imageView.setTag(url);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The thread pool lets several pages load at once instead of waiting in a single
            // serial queue.
            new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least reqSize.
     */
    private static int calculateInSampleSize(int width, int height, int reqSize) {
        int inSampleSize = 1;
        // Example: 4000 x 3000 with reqSize 1000. The first check is 2000 and 1500, both fit, so
        // the size becomes 2. The next check is 1000 and 750; the height fails, so the result is 2
        // and the bitmap is 2000 x 1500. Sides already below reqSize, or -1 from a failed bounds
        // decode, give 1.
        while (width / (inSampleSize * 2) >= reqSize && height / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static void download(String url, File file) throws IOException {
        // Writing into a .part file and renaming it only after the full copy means the cache name
        // never points to a half-written image, so the task's exists check finds only finished
        // files.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Runs even when reading or writing throws, so the connection is always released.
            connection.disconnect();
        }
        part.renameTo(file);
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;

        private ImageView imageView;

        BitmapWorkerTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Checked only at the start; a task already past this point still decodes, and
            // onPostExecute checks the flag again.
            if (mExitTasksEarly) {
                return null;
            }
            File file = mImageCache.getDiskCacheFile(url);
            try {
                // A file already on disk skips the network entirely.
                if (!file.exists()) {
                    download(url, file);
                }
            } catch (IOException e) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels, so the sample size
            // can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
                    mImageSize);
            options.inJustDecodeBounds = false;
            // decodeFile returns null for an unreadable file; then nothing is cached and
            // onPostExecute shows nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap != null) {
                // Cached under the url even if the view has moved on, so a later loadImage for the
                // same url is served at once.
                mImageCache.addBitmapToMemCache(url, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // the view may have been given another image meanwhile
            if (bitmap != null && !mExitTasksEarly && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
                if (mFadeInBitmap) {
                    // Starts transparent and animates to opaque over 200 ms.
                    imageView.setAlpha(0f);
                    imageView.animate().alpha(1f).setDuration(200);
                }
            }
        }
    }
}
