/*
 * Gives the app tests a shared fixture. Before each test it writes small solid-colour PNG albums
 * into a temporary folder, starts a FeedServer over them and points the app's stored feed address
 * at it; after each test it stops the app's request queue and then the server. The helpers drive
 * Robolectric's main looper, package manager, toasts and started activities, so subclasses can
 * open screens, wait on asynchronous loads and inspect what was shown or launched. startMainScreen
 * seeds the categories before starting the screen.
 */
package com.jalnenia.hdwallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Category;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the app against the feed server stand-in, on albums of images made here: "Abstract" with a
 * portrait and a landscape image, "City" with one, "Nature" with none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File albums;

    protected FeedServer server;

    @Before
    public void startFeedServer() throws IOException {
        // TemporaryFolder gives each test a fresh folder, so albums never carry over from one test
        // to the next.
        albums = tmp.newFolder("albums");
        image("Abstract/a1.png", 60, 100, Color.RED);
        image("Abstract/a2.png", 200, 100, Color.BLUE);
        image("City/c1.png", 80, 120, Color.GREEN);
        // An empty folder makes an album that holds no photos.
        new File(albums, "Nature").mkdir();
        server = new FeedServer(albums, 0);
        // Overrides the resource default in PrefManager.getFeedUrl, so the app's requests go to
        // this server.
        AppController.getInstance().getPrefManger().setFeedUrl(server.getFeedUrl());
    }

    @After
    public void stopFeedServer() {
        // The queue is stopped first, so no request still in flight reaches a server that is
        // shutting down.
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    protected File image(String path, int width, int height, Color color) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so the PNG is an opaque fill of the given colour and
        // size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(albums, path);
        // Creates the album folder on first use; later images in the same album find it already
        // there.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The categories the launcher stores from this feed. */
    protected void storeCategories() {
        AppController.getInstance().getPrefManger().storeCategories(Arrays.asList(
                new Category("Abstract", 2), new Category("City", 1), new Category("Nature", 0)));
    }

    /** Runs the main looper and its clock until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real time, because idleFor only advances the looper's own
        // clock.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                fail("timed out");
            }
            // Advancing the paused looper by 10 ms runs the posted and delayed messages that fall
            // due. The real sleep then gives other threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Installs an activity of the package that handles the action (for the scheme or type given). */
    protected static void installHandler(String pkg, String action, String scheme, String type)
            throws IntentFilter.MalformedMimeTypeException {
        // The class name joins the action, scheme and type, so each combination gets its own
        // component; a null part shows up as the text "null".
        ComponentName handler = new ComponentName(pkg, pkg + ".Handler" + action + scheme + type);
        IntentFilter filter = new IntentFilter(action);
        // Without CATEGORY_DEFAULT the activity would not match implicit intents passed to
        // startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        // Registers the activity once, and the next call attaches the matching filter to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(handler);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(handler, filter);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen on the stored categories, once its first grid shows. */
    protected HDWallpapersActivity startMainScreen() {
        storeCategories();
        HDWallpapersActivity main = start(HDWallpapersActivity.class, null);
        // Two items means the Abstract album, with its two images, has filled the grid.
        waitFor(() -> grid(main).getCount() == 2);
        return main;
    }

    protected static GridView grid(HDWallpapersActivity main) {
        // The fragment in frame_container has a GridView as its root view, hence the cast.
        return (GridView) main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getView();
    }
}
