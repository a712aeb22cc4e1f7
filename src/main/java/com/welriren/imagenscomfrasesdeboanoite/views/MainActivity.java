package com.welriren.imagenscomfrasesdeboanoite.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;

/**
 * The launcher: it opens the news feed, handing on the extras of the notification that opened
 * the app, which NotificationRouter reads there.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, NewsFeedActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }
}
