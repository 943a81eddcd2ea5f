package com.jalnenia.hdwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Category;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStoresTheAlbumsAndOpensTheMainScreenOnTheFirstGrid() {
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(splash::isFinishing);

        List<Category> stored = AppController.getInstance().getPrefManger().getCategories();
        assertEquals(3, stored.size());
        assertEquals("City", stored.get(1).getId());
        assertEquals(1, stored.get(1).getNumPhotos());
        Intent next = shadowOf(splash).getNextStartedActivity();
        HDWallpapersActivity main = start(HDWallpapersActivity.class, next);
        waitFor(() -> grid(main).getChildCount() == 2); // laid out, beside the ad stand-ins
        assertEquals("Abstract", main.getSupportActionBar().getTitle());
    }

    @Test
    public void launcherGoesOnWithStoredCategoriesWhenTheFetchFails() {
        storeCategories();
        AppController.getInstance().getPrefManger().setFeedUrl(server.getFeedUrl() + "/missing");
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(splash::isFinishing);

        assertEquals(HDWallpapersActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherWithoutStoredCategoriesShowsTheErrorWhenTheFetchFails() {
        AppController.getInstance().getPrefManger().setFeedUrl(server.getFeedUrl() + "/missing");
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(splash::isFinishing);

        assertEquals(string(R.string.msg_unknown_error), lastToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverAnswersFromTheFilesOfTheAlbumFolder() throws Exception {
        String base = server.getFeedUrl();
        JSONArray entries = json(base + "?alt=json&kind=album").getJSONObject("feed")
                .getJSONArray("entry");
        assertEquals(3, entries.length());
        assertEquals("Abstract", entries.getJSONObject(0).getJSONObject("title").getString("$t"));
        assertEquals(2, entries.getJSONObject(0).getJSONObject("gphoto$numphotos").getInt("$t"));
        assertEquals(0, entries.getJSONObject(2).getJSONObject("gphoto$numphotos").getInt("$t"));

        JSONObject photo = json(base + "/albumid/Abstract?alt=json&kind=photo")
                .getJSONObject("feed").getJSONArray("entry").getJSONObject(1);
        File file = new File(albums, "Abstract/a2.png");
        assertEquals("a2.png", photo.getJSONObject("gphoto$id").getString("$t"));
        assertEquals(String.valueOf(file.length()),
                photo.getJSONObject("gphoto$size").getString("$t"));
        String self = photo.getJSONArray("link").getJSONObject(0).getString("href");
        JSONObject content = json(self).getJSONObject("entry").getJSONObject("media$group")
                .getJSONArray("media$content").getJSONObject(0);
        assertEquals(200, content.getInt("width"));
        assertEquals(100, content.getInt("height"));

        HttpURLConnection image = (HttpURLConnection) new URL(content.getString("url"))
                .openConnection();
        assertEquals("image/png", image.getContentType());
        try (InputStream in = image.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        for (String missing : new String[] {base + "/albumid/Space?alt=json",
                base + "/albumid/Abstract/photoid/c1.png?alt=json",
                content.getString("url").replace("a2.png", "a3.png"), base + "/other"}) {
            assertEquals(missing, 404,
                    ((HttpURLConnection) new URL(missing).openConnection()).getResponseCode());
        }
    }

    private static JSONObject json(String url) throws IOException, org.json.JSONException {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
