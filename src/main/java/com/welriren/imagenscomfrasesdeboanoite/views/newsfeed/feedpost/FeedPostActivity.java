/*
 * Reads a post id and a from-notification flag from the Intent, fetches the post in the background
 * and hands it to a NewsFeedAdapter in single-post mode. The post gets an ad only when the flag is
 * set.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feedpost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;

/**
 * One feed post, fetched by its id, in the feed's own card; opened from a notification it comes
 * with a native ad below it.
 */
public class FeedPostActivity extends BaseActivity {

    private static final String EXTRA_FEED_POST_ID = "feedPostId";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /**
     * Same as the three-argument start with fromNotification false, so no ad is shown.
     */
    public static void start(Activity activity, String feedPostId) {
        start(activity, feedPostId, false);
    }

    public static void start(Activity activity, String feedPostId, boolean fromNotification) {
        activity.startActivity(new Intent(activity, FeedPostActivity.class)
                .putExtra(EXTRA_FEED_POST_ID, feedPostId)
                .putExtra(EXTRA_FROM_NOTIFICATION, fromNotification));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_post);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_feed_post_recycler_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the recycler, the coordinator layout and this screen's progress
        // bar, the same parts a full feed would use.
        final NewsFeedAdapter adapter = new NewsFeedAdapter(this, recyclerView, (CoordinatorLayout) findViewById(R.id.coordinator_layout), progressBar);
        recyclerView.setAdapter(adapter);

        // A missing extra reads as false, so an Intent not built by start shows no ad.
        final boolean withAd = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        FeedPost.fetchFeedPost(getIntent().getStringExtra(EXTRA_FEED_POST_ID), new GetCallback<FeedPost>() {
            @Override
            public void done(FeedPost post, ParseException e) {
                // The spinner is hidden on both outcomes; on an error the list is left empty.
                progressBar.setVisibility(View.GONE);
                if (e == null)
                    adapter.showSinglePost(post, withAd);
            }
        });
    }
}
