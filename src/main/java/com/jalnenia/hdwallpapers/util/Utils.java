/*
 * Writes a bitmap out as a JPEG in the shared Pictures directory, and crops a bitmap to the screen
 * before handing it to WallpaperManager. Both methods read resources and show toasts through the
 * context given at construction, so that context must stay usable for as long as this object is.
 * saveImageToSDCard reports failure by returning null and does not throw.
 */
package com.jalnenia.hdwallpapers.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnenia.hdwallpapers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving a wallpaper to the public Pictures folder, and setting it as the device wallpaper.
 */
public class Utils {

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Saves the bitmap as a JPEG into Pictures/&lt;app name&gt;, named after the time of saving.
     *
     * @return the file's path, or null when it could not be saved
     */
    public String saveImageToSDCard(Bitmap bitmap, boolean showToast) {
        String appName = context.getString(R.string.app_name);
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), appName);
        // The millisecond timestamp keeps the names of successive saves distinct, and spaces in
        // the app name become underscores: an app name of "A B" gives A_B_<millis>.jpg.
        File file = new File(folder, appName.replace(' ', '_') + "_"
                + System.currentTimeMillis() + ".jpg");
        String path = null;
        // Goes on only when the folder already exists or can be made. A plain file with that name
        // fails both checks, so nothing is written and null is returned.
        if (folder.isDirectory() || folder.mkdirs()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 out of 100, and path is set only when compress reports success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    path = file.getAbsolutePath();
                }
            } catch (IOException e) {
                // Closing the stream can throw too, and either way the result is null.
                path = null;
            }
        }
        if (showToast) {
            Toast.makeText(context, path != null
                    ? context.getString(R.string.toast_saved, path)
                    : context.getString(R.string.toast_saved_failed), Toast.LENGTH_LONG).show();
        }
        return path;
    }

    /**
     * Sets the middle of the bitmap, scaled to fill the screen, as the wallpaper.
     */
    public void setAsWallpaper(Bitmap bitmap) {
        Point screen = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getSize(screen);
        // scale so the bitmap fills the screen, then keep the centred screen-sized part
        float scale = Math.max((float) screen.x / bitmap.getWidth(),
                (float) screen.y / bitmap.getHeight());
        // Rounding can leave the result a pixel short of the screen, so max keeps the scaled size
        // at least the screen size and the crop below inside it. For example, a 200x100 bitmap on
        // a 480x800 screen gives scale max(2.4, 8) = 8, and a scaled size of 1600x800.
        int width = Math.max(screen.x, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(screen.y, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The offsets centre the crop: for the 1600x800 example, x starts at (1600-480)/2 = 560
        // and y starts at 0.
        Bitmap centre = Bitmap.createBitmap(scaled, (width - screen.x) / 2,
                (height - screen.y) / 2, screen.x, screen.y);
        try {
            WallpaperManager.getInstance(context).setBitmap(centre);
            Toast.makeText(context, R.string.toast_wallpaper_set, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.wallpaper_set_error, Toast.LENGTH_LONG).show();
        }
    }
}
