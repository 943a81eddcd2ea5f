/*
 * Exercises the main wallpaper screen under Robolectric. Each test starts it, acts on the drawer
 * list, the toolbar menu, the drawer's footer tools or the grid, then checks what the app left
 * behind: toasts, the next started intent, dialogs and the "apprater" preferences. Several checks
 * read state kept outside the activity, such as AppController's photos list and preference
 * manager, and ShadowDialog's latest dialog, which only changes when the app really creates a
 * dialog. The private helpers find a footer tool view, open the rater's preferences and let the
 * drawer animation run out.
 */
package com.jalnenia.hdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.ui.ImageDetailActivity;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

public class MainScreenTest extends AppTestBase {

    @Test
    public void drawerListsTheCategoriesWithTitlesIconsAndCounts() {
        HDWallpapersActivity main = startMainScreen();
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);

        // getView builds the row afresh from the adapter, so the check does not depend on the list
        // having laid out its children; row 2 is City, one past its place among the stored
        // categories, since row 0 holds no category.
        View city = list.getAdapter().getView(2, null, list);
        assertEquals("City", ((TextView) city.findViewById(R.id.title)).getText().toString());
        assertEquals("1", ((TextView) city.findViewById(R.id.counter)).getText().toString());
        // The icon is compared by the drawable resource it was created from, which the Robolectric
        // shadow records, not by its pixels.
        assertEquals(R.drawable.ic_category_city, shadowOf(
                ((ImageView) city.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // no ad network fills: the fallback chain ends on the StartApp banner alone
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.flAdLayout);
        assertTrue(ads.getChildCount() == 1 && ads.getChildAt(0) instanceof Banner);
    }

    @Test
    public void drawerRowSwitchesTheGridAndRefreshReloadsItAlsoAfterARecreation() {
        storeCategories();
        // The controller is kept, not only the activity, so recreate can later tear the activity
        // down and rebuild it.
        ActivityController<HDWallpapersActivity> controller =
                Robolectric.buildActivity(HDWallpapersActivity.class).setup();
        HDWallpapersActivity main = controller.get();
        // Two items is the first album's grid; waitFor is needed because the album arrives through
        // an asynchronous request.
        waitFor(() -> grid(main).getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);

        // Position and id 2 select City, whose album holds a single wallpaper, so the count drops
        // to 1.
        list.performItemClick(null, 2, 2);
        waitFor(() -> grid(main).getCount() == 1);
        assertEquals("City", main.getSupportActionBar().getTitle());

        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        shadowOf(main).clickMenuItem(R.id.menu_item_refresh);
        idle();
        // assertNotSame compares identities: refresh must put a new fragment into frame_container,
        // and reloading the old one would fail here.
        assertNotSame(before, main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        waitFor(() -> grid(main).getCount() == 1);
        assertEquals("City", main.getSupportActionBar().getTitle());

        // The recreated activity is a new instance; refreshing it and still getting one item, not
        // the first album's two, shows the chosen category survived recreation.
        HDWallpapersActivity recreated = controller.recreate().get();
        shadowOf(recreated).clickMenuItem(R.id.menu_item_refresh);
        idle();
        waitFor(() -> grid(recreated).getCount() == 1);
    }

    @Test
    public void updateDialogShowsOnlyForANewerStoreVersionComparedPartByPart() throws Exception {
        HDWallpapersActivity main = startMainScreen();
        // displayUpdateAppDialog takes the store's version name; getDeclaredMethod with
        // setAccessible reaches it without a public entry point.
        Method check = HDWallpapersActivity.class.getDeclaredMethod("displayUpdateAppDialog",
                String.class);
        check.setAccessible(true);
        // The shadow package manager's mutable PackageInfo lets the test set the installed
        // versionName the method compares against.
        PackageInfo installed = shadowOf(main.getPackageManager())
                .getInternalMutablePackageInfo(main.getPackageName());
        // Installed 1.10 against store 1.9: compared part by part as numbers, 10 > 9, so no
        // dialog, whereas a plain string comparison would rank "1.9" higher and show one.
        installed.versionName = "1.10";
        check.invoke(main, "1.9");
        assertNull(ShadowDialog.getLatestDialog());
        // Reversed, 9 < 10, so the store version is newer and the dialog must be showing.
        installed.versionName = "1.9";
        check.invoke(main, "1.10");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gridTapOpensThePagerAtThatWallpaper() {
        HDWallpapersActivity main = startMainScreen();
        grid(main).performItemClick(null, 1, 1);

        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra(ImageDetailActivity.KEY_EXTRA_IMAGE, -1));
        assertEquals("Abstract", pager.getStringExtra(ImageDetailActivity.KEY_EXTRA_SUBTITLE));
        // The pager gets only an index; the list itself stays in AppController, so index 1 there
        // must be the a2 picture.
        assertTrue(AppController.getInstance().getPhotosList().get(1).getUrl().endsWith("/a2.png"));
    }

    @Test
    public void sharingRatingAndLinksShowTheirToastWhenNothingHandlesThem() {
        HDWallpapersActivity main = startMainScreen();
        // No handlers are installed here, so each action fails to resolve and must fall back to
        // its toast.
        shadowOf(main).clickMenuItem(R.id.menu_item_share);
        assertEquals(string(R.string.sharing_error), lastToast());
        shadowOf(main).clickMenuItem(R.id.menu_item_rate);
        assertEquals(string(R.string.play_store_not_reached), lastToast());
        tool(main, R.id.privacy_policy_tool).performClick();
        assertEquals(string(R.string.no_browsers_found), lastToast());
        tool(main, R.id.other_apps_tool).performClick();
        assertEquals(string(R.string.play_store_not_reached), lastToast());
        // A failed rating attempt leaves the flag unset; in the next test a resolved store sets
        // it.
        assertFalse(rater(main).getBoolean("dontshowagain", false));

        // without the Facebook app, its sharer page opens in a browser
        tool(main, R.id.share_on_facebook_tool).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u="
                        + string(R.string.play_store_app_uri) + "com.jalnenia.hdwallpapers",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharingRatingAndLinksSendTheirIntents() throws Exception {
        // With these handlers installed every intent resolves, so each action starts an activity
        // instead of toasting.
        installHandler("com.facebook.katana", Intent.ACTION_SEND, null, "text/plain");
        installHandler("com.example.store", Intent.ACTION_VIEW, "market", null);
        installHandler("com.example.browser", Intent.ACTION_VIEW, "https", null);
        HDWallpapersActivity main = startMainScreen();

        shadowOf(main).clickMenuItem(R.id.menu_item_share);
        // Sharing goes through a chooser: the started intent carries the real share intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.share_string) + " " + string(R.string.play_store_app_uri)
                + "com.jalnenia.hdwallpapers", share.getStringExtra(Intent.EXTRA_TEXT));

        // Rating opens the store's details page for this package and, once that starts, marks the
        // rater not to ask again.
        tool(main, R.id.rate_this_app_tool).performClick();
        assertEquals("market://details?id=com.jalnenia.hdwallpapers",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(rater(main).getBoolean("dontshowagain", false));

        tool(main, R.id.share_on_facebook_tool).performClick();
        // With com.facebook.katana installed the share intent is aimed straight at that package
        // instead of the web sharer.
        assertEquals("com.facebook.katana", shadowOf(main).getNextStartedActivity().getPackage());
        tool(main, R.id.other_apps_tool).performClick();
        assertEquals("market://search?q=" + string(R.string.other_apps_query),
                shadowOf(main).getNextStartedActivity().getDataString());
        tool(main, R.id.privacy_policy_tool).performClick();
        assertEquals("https", shadowOf(main).getNextStartedActivity().getScheme());
    }

    @Test
    public void settingsEditsTheFeedAddressAndRefusesAnEmptyOne() {
        HDWallpapersActivity main = startMainScreen();
        tool(main, R.id.settings_tool).performClick();
        SettingsActivity settings = start(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity());
        EditText address = (EditText) settings.findViewById(R.id.feed_url_edit);
        assertEquals(server.getFeedUrl(), address.getText().toString());

        // A single space counts as empty: the toast shows and the screen stays open.
        address.setText(" ");
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(string(R.string.msg_feed_url_empty), lastToast());
        assertFalse(settings.isFinishing());

        address.setText("http://127.0.0.1:1/feed");
        settings.findViewById(R.id.save_button).performClick();
        // A valid address goes to the preference manager and the screen finishes.
        assertEquals("http://127.0.0.1:1/feed",
                AppController.getInstance().getPrefManger().getFeedUrl());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackSendsAnEmailThroughAChooser() throws Exception {
        HDWallpapersActivity main = startMainScreen();
        tool(main, R.id.send_feedback_tool).performClick();
        FeedbackActivity feedback = start(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity());
        Button send = (Button) feedback.findViewById(R.id.send_button);

        // Each click meets a different state: an empty message, then text with no mail app, then a
        // mailto handler.
        send.performClick();
        assertEquals(string(R.string.msg_feedback_empty), lastToast());
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("Lovely");
        send.performClick();
        assertEquals(string(R.string.no_email_app), lastToast());

        // The handler is installed while FeedbackActivity is already open; the third click still
        // finds it, so the mail intent is resolved on each click.
        installHandler("com.example.mail", Intent.ACTION_SENDTO, "mailto", null);
        send.performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        // As with sharing, the mail intent arrives wrapped by a chooser; its data is mailto:
        // followed by the feedback address.
        assertEquals("mailto:" + string(R.string.feedback_email), mail.getDataString());
        assertEquals("Lovely", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersion() {
        HDWallpapersActivity main = startMainScreen();
        tool(main, R.id.about_tool).performClick();
        AboutActivity about = start(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        // The same version resource is formatted with 1.0, the version the app reports under test.
        assertEquals(string(R.string.version, "1.0"),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void raterAsksAfterEnoughLaunchesAndDaysUntilTheUserDeclines() {
        long now = System.currentTimeMillis();
        Context app = AppController.getInstance();
        // Preset at 6, the launch made by startMainScreen counts 7, and the first launch lies
        // three days and one second back, so both thresholds are met; the extra second keeps the
        // span past three days however the boundary is compared.
        rater(app).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", now - Duration.ofDays(3).toMillis() - 1000).commit();
        HDWallpapersActivity main = startMainScreen();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((android.support.v7.app.AlertDialog) dialog)
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(rater(app).getBoolean("dontshowagain", false));
        startMainScreen();
        // The further launch must raise no dialog, so the latest dialog is still the declined one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void raterWaitsForSevenLaunchesAndThreeDays() {
        long now = System.currentTimeMillis();
        Context app = AppController.getInstance();
        // Trace: preset 5, the first launch counts 6, below 7, so no dialog despite 30 days; then
        // the first launch is moved two days back and the second launch counts 7, but two days is
        // under three, so again none, and the count ends at 7.
        rater(app).edit().putLong("launch_count", 5)
                .putLong("date_firstlaunch", now - Duration.ofDays(30).toMillis()).commit();
        startMainScreen();
        assertNull(ShadowDialog.getLatestDialog());

        rater(app).edit().putLong("date_firstlaunch", now - Duration.ofDays(2).toMillis()).commit();
        startMainScreen();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(7, rater(app).getLong("launch_count", 0));
    }

    @Test
    public void menuKeyTogglesTheDrawerWhichHidesTheMenuItems() {
        HDWallpapersActivity main = startMainScreen();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View drawerView = main.findViewById(R.id.drawer_view);

        // onKeyDown is called directly with a menu key press, which the activity turns into
        // opening the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MENU));
        settle(main);
        assertTrue(drawer.isDrawerOpen(drawerView));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_hdwallpapers_activity)).getMenu();
        // While the drawer is open the toolbar hides its refresh item; the second press closes the
        // drawer and shows the item again.
        assertFalse(menu.findItem(R.id.menu_item_refresh).isVisible());

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MENU));
        settle(main);
        assertFalse(drawer.isDrawerOpen(drawerView));
        assertTrue(menu.findItem(R.id.menu_item_refresh).isVisible());
    }

    @Test
    public void gridShowsTheFetchErrorAndAnEmptyAlbum() {
        HDWallpapersActivity main = startMainScreen();
        // The grid count is 0 before the fetch too, so waiting on the count alone would pass
        // early; the flag proves the Nature request finished, and |= keeps it true while later
        // requests finish.
        boolean[] fetched = {false};
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                r -> fetched[0] |= r.getUrl().contains("/albumid/Nature?"));
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
        waitFor(() -> fetched[0]);
        assertEquals(0, grid(main).getCount());
        // An empty album is not an error, so no toast appears.
        assertNull(lastToast());

        // A path the server lacks makes the refresh's fetch fail, which shows the fetch error
        // toast.
        AppController.getInstance().getPrefManger().setFeedUrl(server.getFeedUrl() + "/missing");
        shadowOf(main).clickMenuItem(R.id.menu_item_refresh);
        waitFor(() -> string(R.string.msg_wall_fetch_error).equals(lastToast()));
    }

    /** A row of the drawer's tools, the list's footer. */
    private static View tool(HDWallpapersActivity main, int id) {
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        // The footer is the adapter's last item; the tool belongs to a freshly built, detached row
        // whose clicks still reach the app's handlers.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(id);
    }

    private static android.content.SharedPreferences rater(Context context) {
        // The app keeps its launch count, first launch date and dontshowagain flag in this private
        // preferences file, so tests can preset and read them.
        return context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /** Draws frames until the drawer's slide has ended. */
    private static void settle(HDWallpapersActivity main) {
        // The canvas takes the decor's laid-out size; a zero width or height would make
        // createBitmap throw.
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        // 100 frames of 16 ms advance the clock about 1.6 s, and drawing plus idling each frame
        // lets the drawer animation step until it completes.
        for (int frame = 0; frame < 100; frame++) {
            SystemClock.sleep(16);
            decor.draw(canvas);
            idle();
        }
    }
}
