/*
 * Builds a mailto intent to the feedback address, with the app name as subject and the typed
 * message as body, and hands it to a chooser. Empty text, or no app that handles mailto, shows a
 * toast and keeps the screen open.
 */
package com.jalnenia.hdwallpapers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sends the user's message to the developers through an e-mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText message = (EditText) findViewById(R.id.feedback_message);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces counts as empty.
                String text = message.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + getString(R.string.feedback_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                if (text.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.msg_feedback_empty,
                            Toast.LENGTH_LONG).show();
                } else if (getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.no_email_app,
                            Toast.LENGTH_LONG).show();
                } else {
                    startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
                    // Closes only once the chooser has started; after either toast the typed text
                    // stays for another try.
                    finish();
                }
            }
        });
    }
}
