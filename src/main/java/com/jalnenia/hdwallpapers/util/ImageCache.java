/*
 * Two tiers keyed by image url: an LruCache of decoded bitmaps sized in kilobytes, and a directory
 * of downloaded files named by the url's MD5 hash. ImageFetcher checks memory first, then the
 * file, and downloads the file if it is absent. flush trims the directory by age, and close
 * empties only memory, leaving files for the next run.
 */
package com.jalnenia.hdwallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The pager's image cache: decoded bitmaps in memory, downloaded files on disk.
 */
public class ImageCache {

    // 10 MB of downloaded files are kept on disk
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private LruCache<String, Bitmap> mMemoryCache;

    private File mDiskCacheDir;

    public ImageCache(ImageCacheParams cacheParams) {
        // Capacity and sizeOf use the same unit, kilobytes, so a 5120 KB cache holds about five 1
        // MB bitmaps.
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            // sizes are counted in kilobytes
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting at least 1 keeps tiny bitmaps from taking no space in the budget.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mDiskCacheDir = cacheParams.diskCacheDir;
        // Created up front so downloads can write into it; an existing directory is left as it is.
        mDiskCacheDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /**
     * The file the image of this url is downloaded to.
     */
    public File getDiskCacheFile(String url) {
        try {
            // The same url always maps to the same file name, and any url gives a name made only
            // of hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    url.getBytes(StandardCharsets.UTF_8));
            // The digest is written in hex as a positive number; leading zero digits are dropped,
            // so names can be shorter than 32 characters.
            return new File(mDiskCacheDir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the least recently written files past the disk cache's size.
     */
    public void flush() {
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Newest first, so the running total below counts the most recent files toward the limit.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            size += file.length();
            // Once the total passes the limit, every later and older file is deleted too, small
            // ones included. With 6, 5 and 1 MB files, newest first, the totals are 6, 11 and 12,
            // so the 5 and 1 MB files are deleted.
            if (size > DISK_CACHE_SIZE) {
                file.delete();
            }
        }
    }

    public void close() {
        // Files on disk stay; only memory is released.
        mMemoryCache.evictAll();
    }

    /**
     * Where the cache keeps its files and how much memory it may take.
     */
    public static class ImageCacheParams {

        // in kilobytes; 5 MB unless a share of the app's memory is set
        public int memCacheSize = 5 * 1024;

        public File diskCacheDir;

        /**
         * The directory sits under the app's cache directory, which the system may clear.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sets the memory cache to this share (0.25f = 25%) of the app's memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // The result is in kilobytes: 0.25 with a 256 MB heap limit gives 0.25 * 268435456 /
            // 1024 = 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
