package com.welriren.imagenscomfrasesdeboanoite.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.notification.postoftheday.PostOfTheDayScheduler;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;

/**
 * The launcher, also reached after log-in and sign-up: it schedules the post of the day, links
 * this device's installation to the logged-in user and opens the news feed, handing on the extras
 * of the notification that opened the app, which NotificationRouter reads there.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PostOfTheDayScheduler(this).scheduleIfEnabled();
        if (User.isLoggedIn())
            User.getCurrentUser().registerInstallation();
        Intent intent = new Intent(this, NewsFeedActivity.class);
        // Extras of the notification that opened the app are passed on whole; without them the
        // feed opens plain.
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        // Finished so that Back from the feed leaves the app rather than coming here.
        finish();
    }
}
