/*
 * Keeps its own preferences file with a launch count and the first launch time. Each call to
 * app_launched adds one launch and, once both thresholds are met, shows the dialog. After that the
 * dialog appears on every launch until a rate or no-thanks answer sets the stop flag; the later
 * button only closes it.
 */
package com.jalnenia.hdwallpapers.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.jalnenia.hdwallpapers.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days, until
 * the user rates it or declines.
 */
public class AppRater {

    private static final String PREF_NAME = "apprater";

    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";

    private static final String KEY_LAUNCH_COUNT = "launch_count";

    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    private static final int DAYS_UNTIL_PROMPT = 3;

    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted either.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // A missing count reads as 0, so the first call stores 1.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);

        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 marks an unset time; the first call stores the current time and later calls keep it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // Committed before the check, so the count is saved whether or not the dialog shows.
        editor.commit();

        // Both must hold: at least the 7th launch, and 3 * 24 * 60 * 60 * 1000 = 259200000 ms
        // since the first launch, computed as a long because of 24L. Seven launches on day one
        // show nothing; the first launch after three days does.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * The context must be able to show a dialog, such as an activity context.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.rate_dialog_title, appName))
                .setMessage(R.string.rate_dialog_msg)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        // With no app for the market scheme, the flag stays unset and the dialog
                        // comes back on a later launch.
                        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                            Toast.makeText(context, R.string.play_store_not_reached,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Set before leaving, so the prompt stops even if the store page is
                            // closed without rating.
                            prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                            context.startActivity(intent);
                        }
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, null)
                .setNegativeButton(R.string.rate_dialog_no_thanks,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                            }
                        })
                .show();
    }
}
