/*
 * Shows a scrolling, paged list of feed posts for the app's language, for logged-in users only.
 * onCreate sets up the RecyclerView with a NewsFeedAdapter and hooks the adapter's paginator to
 * loadMoreListener. A user who is not logged in is sent to login. Otherwise the activity fetches
 * the AndroidApp, keeps it in a field, and loads page 0. Later pages are loaded using the
 * paginator's current page, and each result is appended to the adapter.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NewsFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set only in the AndroidApp callback in onCreate and read by loadPosts, so it stays null
     * until that fetch succeeds.
     */
    private AndroidApp androidApp;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ImagesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.images_recycler_view);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsFeedAdapter(this, recyclerView, coordinatorLayout);
        recyclerView.setAdapter(adapter);
        // The listener is attached before the login check, so it is also in place on the path that
        // finishes the activity.
        adapter.getPaginator().setOnLoadMoreListener(loadMoreListener);

        // A user who is not logged in is sent to login before the AndroidApp fetch below starts.
        if (!User.isLoggedIn()) {
            finish();
            openLogin();
            return;
        }

        // On an error the callback does nothing, so the list stays empty and no retry is made.
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp androidApp, ParseException e) {
                if (e == null) {
                    ImagesActivity.this.androidApp = androidApp;
                    reload();
                }
            }
        });
    }

    private EndlessScroller.OnLoadMoreListener loadMoreListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page index comes from the paginator's own counter; this activity keeps no page
            // number of its own.
            loadPosts(adapter.getPaginator().getCurrentPage());
        }
    };

    private void reload() {
        // Page 0 goes through addItems like any other page, so it is added to whatever the adapter
        // already holds rather than replacing it.
        loadPosts(0);
    }

    private void loadPosts(int page) {
        User.getCurrentUser().findAppLanguageFeedPosts(androidApp, page, new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> objects, ParseException e) {
                if (e == null) {
                    // Each post is wrapped with the one-argument FeedItem constructor, without a
                    // page tag; if the query fails, nothing is added.
                    List<NewsFeedAdapter.FeedItem> postList = new ArrayList<>();
                    for (FeedPost post : objects)
                        postList.add(new NewsFeedAdapter.FeedItem(post));
                    ImagesActivity.this.adapter.addItems(postList);
                }
            }
        });
    }
}
