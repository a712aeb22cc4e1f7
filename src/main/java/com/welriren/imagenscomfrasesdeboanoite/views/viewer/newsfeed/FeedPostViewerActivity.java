/*
 * Picks the pager mode from the extras. Without a feed position (from start, or a negative one) it
 * shows the single post. Otherwise it opens the feed page that holds that position and also passes
 * the tapped post's id. The pager does all the loading; this activity only hides the spinner on
 * each answer and finishes on a tap. The result intent is set up front, so any way of leaving, a
 * tap or back, returns RESULT_OK with the caller's position.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;

/**
 * Full-screen pager of feed posts: one post by id, or the feed from the page of the tapped post
 * on, paging on. A tap on a post closes it; the caller gets back the adapter position it gave.
 */
public class FeedPostViewerActivity extends BaseActivity {

    private static final String EXTRA_FEED_POST_ID = "feedPostId";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_FEED_POSITION = "feedPosition";
    /**
     * Feed positions map to pages of this size: position 53 is on page 53 / 25 = 2, which covers
     * positions 50 to 74.
     */
    private static final int FEED_PAGE_SIZE = 25;

    public static void start(Activity activity, String feedPostId) {
        activity.startActivity(new Intent(activity, FeedPostViewerActivity.class).putExtra(EXTRA_FEED_POST_ID, feedPostId));
    }

    public static void startForResult(Activity activity, int requestCode, String feedPostId, int position, int feedPosition) {
        activity.startActivityForResult(new Intent(activity, FeedPostViewerActivity.class)
                .putExtra(EXTRA_FEED_POST_ID, feedPostId)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_FEED_POSITION, feedPosition), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_post_viewer);

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_feed_post_viewer_view_pager);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        String feedPostId = getIntent().getStringExtra(EXTRA_FEED_POST_ID);
        // -1 when the caller used start(), which never sets this extra.
        int feedPosition = getIntent().getIntExtra(EXTRA_FEED_POSITION, -1);
        FeedPostPager pager = feedPosition < 0
                ? new FeedPostPager(this, viewPager, FeedPostPager.Mode.SINGLE, feedPostId, closeListener)
                : new FeedPostPager(this, viewPager, FeedPostPager.Mode.NORMAL, feedPosition / FEED_PAGE_SIZE, feedPostId, closeListener);
        pager.setListener(new FeedPostPager.Listener() {
            @Override
            public void onResult(FeedPost feedPost, ParseException exception) {
                // Hidden on every answer, error or not.
                progressBar.setVisibility(View.GONE);
            }
        });
        // The position is sent back unchanged, or -1 when none was given.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_POSITION, -1)));
    }
}
