/*
 * Takes the typed text and, on publish, builds a FeedPost with initTextPost and saves it in the
 * background. Success sets RESULT_OK and closes the screen; failure shows the error and keeps it
 * open.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.whatareyouthinking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;

/**
 * Writes and publishes a text post; the caller hears RESULT_OK once it is saved. An empty text is
 * not sent.
 */
public class WhatAreYouThinkingActivity extends BaseActivity {

    private EditText bodyEditText;

    /**
     * Started for a result, so the caller's onActivityResult with this requestCode learns that a
     * post was saved. Leaving with back gives the default RESULT_CANCELED.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WhatAreYouThinkingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_what_are_you_thinking);
        bodyEditText = (EditText) findViewById(R.id.activity_what_are_you_thinking_body_edit_text);
        findViewById(R.id.activity_what_are_you_thinking_publish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        String body = bodyEditText.getText().toString().trim();
        // The text is trimmed first, so text of only spaces or newlines counts as empty and
        // nothing is saved.
        if (body.isEmpty()) {
            Toast.makeText(this, R.string.what_are_you_thinking_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        FeedPost post = new FeedPost();
        post.initTextPost(body);
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The text stays in the field after a failed save, so tapping publish again
                // retries.
                if (e != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
