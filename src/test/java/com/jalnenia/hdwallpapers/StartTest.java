/*
 * Covers the launcher, SplashActivity, against the test feed server. A successful fetch stores the
 * albums as categories and hands over to the main screen; a failed fetch falls back on categories
 * already stored; with none stored, a failure or an empty feed ends on an error toast and no next
 * screen. Each test starts the splash and waits for it to finish before checking what it left
 * behind.
 */
package com.jalnenia.hdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Category;

import feedserver.FeedServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStoresTheAlbumsAndOpensTheMainScreenOnTheFirstGrid() {
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(splash::isFinishing);

        List<Category> stored = AppController.getInstance().getPrefManger().getCategories();
        // Three albums are served; index 1 is City with one photo, the same City as the main
        // screen's drawer row 2.
        assertEquals(3, stored.size());
        assertEquals("City", stored.get(1).getId());
        assertEquals(1, stored.get(1).getNumPhotos());
        Intent next = shadowOf(splash).getNextStartedActivity();
        HDWallpapersActivity main = start(HDWallpapersActivity.class, next);
        waitFor(() -> grid(main).getChildCount() == 2); // laid out, beside the ad stand-ins
        // The first stored category, Abstract, is the one shown at first.
        assertEquals("Abstract", main.getSupportActionBar().getTitle());
    }

    @Test
    public void launcherGoesOnWithStoredCategoriesWhenTheFetchFails() {
        storeCategories();
        // With categories already stored, a path the server lacks still leads on to the main
        // screen.
        AppController.getInstance().getPrefManger().setFeedUrl(server.getFeedUrl() + "/missing");
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(splash::isFinishing);

        assertEquals(HDWallpapersActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherWithoutStoredCategoriesShowsTheErrorWhenTheFetchFailsOrFindsNoAlbums()
            throws IOException {
        FeedServer empty = new FeedServer(tmp.newFolder("empty"), 0);
        // Two failures in turn: a path the server lacks, and a server over an empty folder with no
        // albums; toasts are reset each round so lastToast reads only that round's.
        for (String feed : new String[] {server.getFeedUrl() + "/missing", empty.getFeedUrl()}) {
            ShadowToast.reset();
            AppController.getInstance().getPrefManger().setFeedUrl(feed);
            SplashActivity splash = start(SplashActivity.class, null);
            waitFor(splash::isFinishing);

            assertEquals(string(R.string.msg_unknown_error), lastToast());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        empty.stop();
    }
}
