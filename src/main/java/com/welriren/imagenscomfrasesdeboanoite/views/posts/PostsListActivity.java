/*
 * onCreate builds the list, starts the banner ads and asks for page 0. Each later scroll request
 * fetches the app record again and then that page of its wall posts. The posts are wrapped as
 * PostListItems tagged with their page, and ad rows are mixed in by a counter that restarts on
 * every page. Page 0 replaces the adapter's rows and later pages are appended; an error or an
 * empty page closes paging. Permission and activity results are passed on to the adapter.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.posts;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.WallPost;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads.NormalNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads.RecommendedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's image posts, a page at a time as the list is scrolled; where the app record enables
 * it, an ad row follows every fifth post, normal and recommended in turn.
 */
public class PostsListActivity extends BaseActivity {

    /**
     * Number of posts between ad rows; twice this number decides which kind of ad is used.
     */
    private static final int POSTS_PER_AD = 5;

    private PostsAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.title_activity_posts));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_posts_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostsAdapter(this, recyclerView, (CoordinatorLayout) findViewById(R.id.coordinator_layout), progressBar);
        recyclerView.setAdapter(adapter);
        adapter.setScrollListener(new EndlessScroller.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPosts(adapter.getScrollPaginator().getCurrentPage());
            }
        });
        getBannerAds().load();
        loadPosts(0);
    }

    private void loadPosts(final int page) {
        // The app record is fetched on every page load, so the ad flag is read afresh each time.
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(final AndroidApp app, ParseException e) {
                // If the app record cannot be fetched, only the spinner is hidden and no posts are
                // requested.
                if (e != null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                app.findWallPosts(page, new FindCallback<WallPost>() {
                    @Override
                    public void done(List<WallPost> posts, ParseException e) {
                        progressBar.setVisibility(View.GONE);
                        // An error or an empty page ends paging on the scroller and leaves the
                        // rows as they were.
                        if (e != null || posts.isEmpty()) {
                            adapter.getScrollPaginator().setEndReached();
                            adapter.getScrollPaginator().setLoaded();
                            return;
                        }
                        List<PostListItem> items = new ArrayList<>();
                        // i counts from 1 so that i % 5 == 0 falls after the 5th, 10th, 15th post.
                        // For a page of 12 posts with ads on: a normal ad follows post 5 (5 % 10
                        // != 0), a recommended ad follows post 10 (10 % 10 == 0), giving 14 rows.
                        // The count starts again on each page, so the first ad on every page is a
                        // normal one.
                        for (int i = 1; i <= posts.size(); i++) {
                            // Each post keeps the page number it was loaded with as its source.
                            items.add(new PostListItem(posts.get(i - 1), page));
                            if (app.isHouseAdNativePostListEnable() && i % POSTS_PER_AD == 0)
                                items.add(i % (2 * POSTS_PER_AD) != 0
                                        ? new PostListItem(new NormalNativeAd(getActivity()))
                                        : new PostListItem(new RecommendedNativeAd(getActivity())));
                        }
                        // Page 0 replaces all rows, so a reload from the top drops earlier pages;
                        // later pages are appended.
                        if (page == 0)
                            adapter.setPosts(items);
                        else
                            adapter.addPosts(items);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the base class so the adapter can act on the grant.
        adapter.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter gets every activity result after the base class has handled it.
        adapter.handleActivityResult(requestCode, resultCode, data);
    }
}
