/*
 * Drives the full-screen wallpaper screen end to end against the local feed: opening it from the
 * grid and the pager, failures on bad input, the info and share dialogs, setting and saving the
 * wallpaper, back handling, restarting a fetch across stop and start, rotation, pinch zoom and
 * media-store deletion. openFullScreen is the usual way in, and it lands on Abstract's landscape
 * image a2.png once the loader hides. Each check reads the latest toast, dialog or started
 * activity after the action that caused it.
 */
package com.jalnenia.hdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Wallpaper;
import com.jalnenia.hdwallpapers.ui.ImageDetailActivity;
import com.jalnenia.hdwallpapers.util.Utils;
import com.jalnenia.hdwallpapers.view.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullScreenTest extends AppTestBase {

    @Test
    public void fullScreenFetchesTheEntryAndShowsTheFullImageWithItsButtons() {
        FullScreenViewActivity full = openFullScreen().get();
        TouchImageView image = (TouchImageView) full.findViewById(R.id.imgFullscreen);
        // 200 is the width of a2.png, so the bitmap shown is the second Abstract image at its full
        // size.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(full.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, full.findViewById(R.id.llSetWallpaper).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.llDownloadWallpaper).getVisibility());
        // the buttons alone turn translucent, not the black page behind them
        assertEquals(255,
                ((View) image.getParent().getParent().getParent()).getBackground().getAlpha());
        // This is the portrait hint, as opposed to the zoom hint checked after rotating to
        // landscape.
        assertEquals(string(R.string.fullscreen_activity_hint), lastToast());
    }

    @Test
    public void fullScreenClosesOnAMissingExtraABadEntryOrAnUnreachableOne() {
        // With no intent at all, the screen must toast and finish straight away.
        FullScreenViewActivity none = start(FullScreenViewActivity.class, null);
        assertEquals(string(R.string.msg_unknown_error), lastToast());
        assertTrue(none.isFinishing());

        String base = server.getFeedUrl();
        // kind=album does not point at a single photo entry, so this case expects the generic
        // error and not the fetch error.
        FullScreenViewActivity bad = start(FullScreenViewActivity.class,
                withWallpaper(base + "?alt=json&kind=album"));
        waitFor(bad::isFinishing);
        assertEquals(string(R.string.msg_unknown_error), lastToast());

        // a9.png does not exist in the album, so the fetch fails and its own error message is
        // shown.
        FullScreenViewActivity gone = start(FullScreenViewActivity.class,
                withWallpaper(base + "/albumid/Abstract/photoid/a9.png?alt=json"));
        waitFor(gone::isFinishing);
        assertEquals(string(R.string.msg_wall_fetch_error), lastToast());
    }

    @Test
    public void infoShowsSizeResolutionAndCategory() {
        FullScreenViewActivity full = openFullScreen().get();
        shadowOf(full).clickMenuItem(R.id.menu_item_info);
        Dialog info = ShadowDialog.getLatestDialog();
        // Size is expected in whole kilobytes by integer division: for example, a 1500-byte file
        // shows 1 Kb.
        long kb = new File(albums, "Abstract/a2.png").length() / 1024;
        assertEquals(string(R.string.image_size) + " " + kb + " Kb", text(info, R.id.imageSize_textview));
        assertEquals(string(R.string.image_resolution) + " 200 * 100",
                text(info, R.id.imageResolution_textview));
        assertEquals(string(R.string.image_category) + " Abstract",
                text(info, R.id.imageCategory_textview));
    }

    @Test
    public void shareAsTextAsImageAndAsImageWithText() throws Exception {
        FullScreenViewActivity full = openFullScreen().get();
        // Before any share handler is installed, sharing is expected to fail with a toast.
        share(full, R.id.rlPlainText);
        assertEquals(string(R.string.wallpaper_sharing_error), lastToast());

        // A handler for ACTION_SEND with any MIME type lets the shares below resolve.
        installHandler("com.example.share", Intent.ACTION_SEND, null, "*/*");
        share(full, R.id.rlPlainText);
        // The started intent is a chooser, and the actual share intent is wrapped in its
        // EXTRA_INTENT.
        Intent text = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image address comes from the feed URL by replacing its /data/... tail with the image
        // path on the same server.
        String imageUrl = server.getFeedUrl().replaceAll("/data/.*", "/images/Abstract/a2.png");
        assertEquals(string(R.string.share_wallpaper_subject_and_text, imageUrl),
                text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(string(R.string.share_wallpaper_subject_and_text, "Jalnenia"),
                text.getStringExtra(Intent.EXTRA_SUBJECT));

        // The direct-message option shares the image as a file stream, and the test checks that
        // the file exists on disk.
        share(full, R.id.rlDiretMessage);
        Intent image = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        // The social-update option sends both the file and the text link.
        share(full, R.id.rlSocialUpdate);
        Intent both = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) both.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
        assertEquals(string(R.string.share_wallpaper_subject_and_text, imageUrl),
                both.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsFromCentreSetsTheWallpaperAndSetAsWallpaperHandsTheFileOn() {
        FullScreenViewActivity full = openFullScreen().get();
        // The from-centre option goes through Utils.setAsWallpaper, so the system wallpaper comes
        // out exactly screen-sized.
        setAs(full, R.id.rlFromCenter);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(full))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        Point screen = new Point();
        full.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(screen.x, wallpaper.getWidth());
        assertEquals(screen.y, wallpaper.getHeight());
        assertEquals(string(R.string.toast_wallpaper_set), lastToast());

        // The set-as-wallpaper option hands the saved file to another app with ACTION_ATTACH_DATA
        // and waits for a result.
        setAs(full, R.id.rlWallpaper);
        Intent chooser = shadowOf(full).getNextStartedActivityForResult().intent;
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(new File(attach.getData().getPath()).isFile());
        // Clears the toasts, so the null check below proves that a cancelled result shows nothing.
        org.robolectric.shadows.ShadowToast.reset();
        shadowOf(full).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(lastToast());
        // Only RESULT_OK is reported as success.
        shadowOf(full).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(string(R.string.toast_wallpaper_set), lastToast());
    }

    @Test
    public void downloadSavesAJpegIntoTheAppsPicturesFolderAndScansIt() {
        FullScreenViewActivity full = openFullScreen().get();
        full.findViewById(R.id.llDownloadWallpaper).performClick();
        // The folder is Pictures/<app name>, as built by Utils.saveImageToSDCard, and the file
        // prefix is that name with spaces replaced by underscores.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "HD Wallpapers");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("HD_Wallpapers_\\d+\\.jpg"));
        assertEquals(string(R.string.toast_saved, saved[0].getAbsolutePath()), lastToast());
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void savingFailsWhenThePicturesFolderCanNotBeMade() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file sits where the app folder belongs, so both isDirectory and mkdirs fail in
        // saveImageToSDCard.
        new File(pictures, "HD Wallpapers").createNewFile();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // With the folder unusable, the method returns null and still shows the failure toast,
        // because showToast is true.
        assertNull(new Utils(RuntimeEnvironment.getApplication()).saveImageToSDCard(bitmap, true));
        assertEquals(string(R.string.toast_saved_failed), lastToast());
    }

    @Test
    public void backOnceShowsTheHintAndTwiceLeavesWhereTheAutoScrollEnds() {
        ActivityController<FullScreenViewActivity> controller = openFullScreen();
        FullScreenViewActivity full = controller.get();
        full.onBackPressed();
        assertEquals(string(R.string.back_click), lastToast());
        assertFalse(full.isFinishing());
        full.onBackPressed();
        assertTrue(full.isFinishing());
        // A what=0 message is still queued on mHandler after finishing, and destroying the
        // activity must clear it.
        assertTrue(full.mHandler.hasMessages(0));
        controller.pause().stop().destroy();
        assertFalse(full.mHandler.hasMessages(0));
    }

    @Test
    public void aFetchStoppedByLeavingTheScreenStartsAgainOnReturn() {
        // With the queue stopped, the request made at start cannot complete before the screen is
        // paused and stopped.
        AppController.getInstance().getRequestQueue().stop();
        ActivityController<FullScreenViewActivity> controller = Robolectric.buildActivity(
                FullScreenViewActivity.class, withWallpaper(
                        server.getFeedUrl() + "/albumid/Abstract/photoid/a2.png?alt=json")).setup();
        controller.pause().stop();
        // The queue runs again before the return, so the loader can hide only if the screen sends
        // its request again on restart or resume.
        AppController.getInstance().getRequestQueue().start();
        controller.restart().resume();
        waitFor(() -> controller.get().findViewById(R.id.pbLoader).getVisibility() == View.GONE);
        assertTrue(controller.get().getSupportActionBar().isShowing());
    }

    @Test
    public void rotationRefitsTheImageToTheScreenHeightAndPortraitResetsTheZoom() {
        ActivityController<FullScreenViewActivity> controller = openFullScreen();
        FullScreenViewActivity full = controller.get();
        TouchImageView image = (TouchImageView) full.findViewById(R.id.imgFullscreen);
        // a2.png is twice as wide as it is tall, so fitting its height to the screen gives a width
        // of twice the screen height: 1600 on an 800-pixel-tall screen.
        assertEquals(screenHeight(full) * 2, image.getLayoutParams().width);
        assertFalse(image.isEnabled());

        // The same image view is checked afterwards, so the screen is expected to handle the
        // configuration change itself and not be recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources()
                .getConfiguration());
        // screenHeight is read again, now from the landscape display.
        assertEquals(screenHeight(full) * 2, image.getLayoutParams().width);
        assertEquals(screenHeight(full), image.getLayoutParams().height);
        assertTrue(image.isEnabled());
        assertEquals(string(R.string.fullscreen_activity_hint_zoom), lastToast());

        // The zoom is set by hand, so the return to portrait can be seen to reset it.
        image.setScaleX(3f);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources()
                .getConfiguration());
        assertEquals(1f, image.getScaleX(), 0f);
        assertFalse(image.isEnabled());
    }

    @Test
    public void pinchZoomsTheImageOnlyWhileItIsEnabled() {
        // A bare view outside any activity tests the zoom logic on its own.
        TouchImageView image = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // Laid out 300 px square, so the fingers at 150 plus or minus the spread stay inside it.
        image.layout(0, 0, 300, 300);
        image.setEnabled(false);
        // While disabled, the events go to ImageView's default handling and the scale stays at 1.
        pinch(image);
        assertEquals(1f, image.getScaleX(), 0f);

        image.setEnabled(true);
        pinch(image);
        // The spread grows thirteenfold, far past 1.5, so the clamp at 4 is all that can limit the
        // result.
        assertTrue(image.getScaleX() > 1.5f);
        // X and Y must be equal, because onScale sets both from one value.
        assertEquals(image.getScaleX(), image.getScaleY(), 0f);
    }

    /** Two fingers spread apart: from 20 px to 260 px. */
    private static void pinch(View view) {
        long time = android.os.SystemClock.uptimeMillis();
        view.onTouchEvent(finger(time, MotionEvent.ACTION_DOWN, 1, 10));
        // The second finger's pointer index, 1, is packed into the action's pointer-index bits.
        view.onTouchEvent(finger(time, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 10));
        for (int step = 1; step <= 4; step++) {
            // Four moves of 30 px each widen the offset on each side of the centre from 10 to 130.
            view.onTouchEvent(finger(time + 20 * step, MotionEvent.ACTION_MOVE, 2, 10 + 30 * step));
        }
        view.onTouchEvent(finger(time + 100, MotionEvent.ACTION_UP, 1, 130));
    }

    private static MotionEvent finger(long time, int action, int count, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits up-left and finger 1 down-right of (150, 150) on the diagonal, so a
            // spread of 10 puts them 20 px apart on each axis.
            at[i].x = at[i].y = 150 + (i == 0 ? -spread : spread);
        }
        // After the coordinates come meta state and button state 0, x and y precision 1, then
        // device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void deleteFileFromMediaStoreRemovesTheRowOfTheFile() throws Exception {
        List<String> rows = new ArrayList<>();
        File file = new File(tmp.newFolder("pictures"), "w.jpg");
        // The row is keyed by the canonical path, so the delete matches only if the method passes
        // the file's canonical path.
        rows.add(file.getCanonicalPath());
        // Registers the fake provider under the "media" authority, which MediaStore URIs use.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Static fields carry the rows in and the URI out, because the framework creates the
        // provider instance itself.
        MediaProvider.rows = rows;

        FullScreenViewActivity.deleteFileFromMediaStore(
                RuntimeEnvironment.getApplication().getContentResolver(), file);
        assertTrue(rows.isEmpty());
        // The delete must target the external files table.
        assertEquals(MediaStore.Files.getContentUri("external"), MediaProvider.uri);
    }

    /** A media store of file paths. */
    public static class MediaProvider extends ContentProvider {
        static List<String> rows;
        static Uri uri;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            MediaProvider.uri = uri;
            assertEquals(MediaStore.Files.FileColumns.DATA + "=?", selection);
            // Removing by value reports one deleted row when the path was present and zero
            // otherwise.
            return rows.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only delete is exercised; the other operations return empty results.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** Full screen on the landscape wallpaper, opened by a tap in the pager, once it shows. */
    private ActivityController<FullScreenViewActivity> openFullScreen() {
        HDWallpapersActivity main = startMainScreen();
        // Position 1 in the Abstract grid is a2.png, the landscape image.
        grid(main).performItemClick(null, 1, 1);
        // Started activities are only recorded, so the intent from the grid tap is passed to the
        // pager by hand, and likewise for full screen below.
        ImageDetailActivity pager = start(ImageDetailActivity.class,
                shadowOf(main).getNextStartedActivity());
        pager.onClick(null);
        ActivityController<FullScreenViewActivity> controller = Robolectric.buildActivity(
                FullScreenViewActivity.class, shadowOf(pager).getNextStartedActivity()).setup();
        // The loader hides once the entry fetch has completed.
        waitFor(() -> controller.get().findViewById(R.id.pbLoader).getVisibility() == View.GONE);
        return controller;
    }

    private Intent withWallpaper(String photoJson) {
        // Only the JSON URL varies between callers, and the category is always Abstract.
        return new Intent().putExtra(FullScreenViewActivity.TAG_SEL_IMAGE,
                new Wallpaper("", photoJson, "2048", "Abstract"));
    }

    private static void share(FullScreenViewActivity full, int option) {
        shadowOf(full).clickMenuItem(R.id.menu_item_share_wallpaper);
        // The share options live in a dialog that the menu item opens, so each share opens a fresh
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private static void setAs(FullScreenViewActivity full, int option) {
        full.findViewById(R.id.llSetWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int screenHeight(FullScreenViewActivity full) {
        Point size = new Point();
        // Display height in pixels, which changes with the qualifiers set in the rotation test.
        full.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }
}
