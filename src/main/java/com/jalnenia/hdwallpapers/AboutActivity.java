/*
 * Reads the version name of the app's own package from the package manager and formats it into the
 * version string resource shown on the about screen.
 */
package com.jalnenia.hdwallpapers;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // If the lookup throws, the version view keeps whatever text the layout gives it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0)
                    .versionName;
            ((TextView) findViewById(R.id.about_version))
                    .setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
    }
}
