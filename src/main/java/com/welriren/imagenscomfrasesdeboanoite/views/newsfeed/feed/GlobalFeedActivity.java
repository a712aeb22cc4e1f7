/*
 * Sets the toolbar title and adds a NewsFeedFragment in GLOBAL mode to the container, passing it
 * the CoordinatorLayout.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * Screen that hosts NewsFeedFragment with the global feed: photo feed posts of all users in the
 * user's language.
 */
public class GlobalFeedActivity extends BaseActivity {

    /**
     * Opens the screen; it takes no extras.
     */
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, GlobalFeedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_feed);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.title_activity_global_feed));

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        // The fragment is added through the framework getFragmentManager() and receives the
        // CoordinatorLayout view itself as a newInstance argument.
        getFragmentManager().beginTransaction().add(R.id.global_feed_container,
                NewsFeedFragment.newInstance(coordinatorLayout, NewsFeedFragment.FeedSource.GLOBAL)).commit();
    }
}
