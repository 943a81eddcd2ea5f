/*
 * Checks the wallpaper pager that the main screen opens, and the image loading behind it.
 * openPager taps a grid item and starts ImageDetailActivity with the intent that tap produced, so
 * the pager sees exactly what the main screen hands over; page finds a page's ImageView by its
 * wallpaper URL tag. The last two tests drive ImageFetcher and ImageCache directly, without an
 * activity, to check decode size, early exit and memory eviction.
 */
package com.jalnenia.hdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Wallpaper;
import com.jalnenia.hdwallpapers.ui.ImageDetailActivity;
import com.jalnenia.hdwallpapers.util.ImageCache;
import com.jalnenia.hdwallpapers.util.ImageFetcher;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.time.Duration;

public class PagerTest extends AppTestBase {

    @Test
    public void pagerShowsTheHandedListFromTheTappedWallpaperAndSwipes() {
        ImageDetailActivity pager = openPager(1);
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        // The pager shows the whole handed list of two and starts at the tapped index 1.
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("Abstract", pager.getSupportActionBar().getSubtitle());
        waitFor(() -> page(pager, 1).getDrawable() != null);
        // A new params object for the same "images" name points at the pager's disk cache folder,
        // which must now hold the downloaded file.
        assertTrue(new ImageCache.ImageCacheParams(pager, "images").diskCacheDir.list().length > 0);

        viewPager.setCurrentItem(0);
        waitFor(() -> page(pager, 0).getDrawable() != null);
        assertEquals(60, ((BitmapDrawable) page(pager, 0).getDrawable()).getBitmap().getWidth());
        ViewGroup ads = (ViewGroup) pager.findViewById(R.id.admob_fb_mm_sa_linear_layout);
        assertTrue(ads.getChildCount() == 1 && ads.getChildAt(0) instanceof Banner);
    }

    @Test
    public void tapAndFullScreenItemOpenTheWallpaperAndOrientationIsForcedThenFreed() {
        ImageDetailActivity pager = openPager(1);
        Wallpaper shown = AppController.getInstance().getPhotosList().get(1);

        // Tapping a page opens the full-screen view with the Wallpaper object itself as a
        // serializable extra.
        page(pager, 1).performClick();
        Intent full = shadowOf(pager).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(shown.getUrl(), ((Wallpaper) full.getSerializableExtra(
                FullScreenViewActivity.TAG_SEL_IMAGE)).getUrl());
        shadowOf(pager).clickMenuItem(R.id.menu_item_full_screen);
        assertEquals(shown.getPhotoJson(), ((Wallpaper) shadowOf(pager).getNextStartedActivity()
                .getSerializableExtra(FullScreenViewActivity.TAG_SEL_IMAGE)).getPhotoJson());

        // The orientation item forces sensor landscape, then a delayed task returns it to the full
        // sensor; idling the looper 2 s runs that task.
        shadowOf(pager).clickMenuItem(R.id.menu_item_change_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                pager.getRequestedOrientation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, pager.getRequestedOrientation());
    }

    @Test
    public void imagesAreDecodedAtAboutTheFetchersSizeAndNotSetOnceTasksExitEarly()
            throws Exception {
        image("Space/big.png", 400, 800, Color.WHITE);
        // Everything from /data/ on is replaced, so the image comes from the same server as the
        // feed.
        String url = server.getFeedUrl().replaceAll("/data/.*", "/images/Space/big.png");
        // The fetcher's target size is 100, so the 400 by 800 source decodes at a quarter: 100 by
        // 200.
        ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication(), 100);
        fetcher.addImageCache(null,
                new ImageCache.ImageCacheParams(RuntimeEnvironment.getApplication(), "test"));

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        fetcher.loadImage(url, view);
        waitFor(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());

        fetcher.closeCache();
        // Once the cache is closed and exit-early is set, the load must leave the view empty; 500
        // ms of real sleep gives background work time, and idle runs anything it posted.
        fetcher.setExitTasksEarly(true);
        ImageView later = new ImageView(RuntimeEnvironment.getApplication());
        fetcher.loadImage(url, later);
        Thread.sleep(500);
        idle();
        assertNull(later.getDrawable());
    }

    @Test
    public void memoryCacheKeepsItsShareOfTheAppsMemory() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(
                RuntimeEnvironment.getApplication(), "sizing");
        params.setMemCacheSizePercent(0.25f);
        // A quarter of maxMemory, in KB; the delta of 1 absorbs rounding.
        assertEquals(Runtime.getRuntime().maxMemory() / 4 / 1024, params.memCacheSize, 1);

        params.memCacheSize = 100; // KB: room for one bitmap of 40 KB and one of 50 KB
        ImageCache cache = new ImageCache(params);
        cache.addBitmapToMemCache("a", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // a is 100*100*4 = 40,000 bytes (39 KB) and b is 51,200 bytes (50 KB); together 89 KB fit
        // in 100.
        cache.addBitmapToMemCache("b", Bitmap.createBitmap(100, 128, Bitmap.Config.ARGB_8888));
        // This read makes a the most recently used, so when c (39 KB) would push the total to 128
        // KB, b is evicted as least recently used, leaving 78 KB.
        assertNotNull(cache.getBitmapFromMemCache("a"));
        cache.addBitmapToMemCache("c", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmapFromMemCache("b"));
        assertNotNull(cache.getBitmapFromMemCache("a"));
    }

    /** The pager as a tap on the main screen's grid opens it. */
    private ImageDetailActivity openPager(int position) {
        HDWallpapersActivity main = startMainScreen();
        grid(main).performItemClick(null, position, position);
        return start(ImageDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static ImageView page(ImageDetailActivity pager, int position) {
        // Pages are tagged with their wallpaper's URL, so findViewWithTag finds a page however the
        // pager orders its children.
        String url = AppController.getInstance().getPhotosList().get(position).getUrl();
        return (ImageView) pager.findViewById(R.id.pager).findViewWithTag(url);
    }
}
