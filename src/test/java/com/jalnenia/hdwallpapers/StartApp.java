/*
 * Runs the app from its real launcher up to the first filled grid, printing and drawing what
 * appears instead of asserting. The method chains launch twice, once on the manifest's launch
 * intent and once on whatever intent that screen started, and thumbnailsShown decides when the
 * second screen is ready. The feed server and the app's feed URL are set up first, because the
 * launcher fetches the albums as soon as it starts.
 */
package com.jalnenia.hdwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Wallpaper;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command, not a test (the test run leaves it out): serves stubs/albums through the feed
 * server stand-in, launches the manifest's launcher activity, follows it to the main screen until
 * the first grid shows, prints what the screen shows and saves it to target/start-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FeedServer server = new FeedServer(new File("stubs/albums"), 0);
        AppController app = AppController.getInstance();
        app.getPrefManger().setFeedUrl(server.getFeedUrl());
        System.out.println("Feed server: " + server.getFeedUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        // The start screen is done once it finishes; its next started intent is the screen it
        // handed over to, and null means it finished without moving on.
        AppTestBase.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("The launcher stopped on the start screen");
        }
        HDWallpapersActivity main = (HDWallpapersActivity) launch(next);
        AppTestBase.waitFor(() -> thumbnailsShown(main));

        System.out.println("Activity: " + main.getClass().getName());
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Only rows 1 to count-2 are printed: row 0 holds no category and the last row is the
        // tools footer.
        for (int i = 1; i < drawer.getAdapter().getCount() - 1; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("Drawer row: " + ((TextView) row.findViewById(R.id.title)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.counter)).getText() + ")");
        }
        GridView grid = AppTestBase.grid(main);
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("Grid item: " + ((Wallpaper) grid.getItemAtPosition(i)).getUrl());
        }

        // Native graphics mode makes this draw produce real pixels, which compress writes out as a
        // PNG.
        View decor = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component and is built with that intent, so the run
        // follows whatever the app asked for; a missing class or one that is not an Activity
        // throws here.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static boolean thumbnailsShown(HDWallpapersActivity main) {
        GridView grid = AppTestBase.grid(main);
        // Only laid-out children, the visible cells, are checked, each cast to NetworkImageView.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((NetworkImageView) grid.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid gives false, so waiting goes on until cells exist and each has its image.
        return grid.getChildCount() > 0;
    }
}
