/*
 * Loads the stored feed address into the text field. On save it writes the trimmed text back
 * through the shared PrefManager and closes. SplashActivity and GridFragment read this address
 * each time they build a request, so a saved change applies to the next fetch.
 */
package com.jalnenia.hdwallpapers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.util.PrefManager;

/**
 * Edits the address of the photo feed.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final PrefManager pref = AppController.getInstance().getPrefManger();
        final EditText feedUrl = (EditText) findViewById(R.id.feed_url_edit);
        feedUrl.setText(pref.getFeedUrl());
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = feedUrl.getText().toString().trim();
                // Empty or whitespace-only input is refused with a toast and the screen stays
                // open, so an empty address is never stored from here.
                if (url.isEmpty()) {
                    Toast.makeText(SettingsActivity.this, R.string.msg_feed_url_empty,
                            Toast.LENGTH_LONG).show();
                } else {
                    pref.setFeedUrl(url);
                    finish();
                }
            }
        });
    }
}
