/*
 * A fragment that shows a paged feed of posts in a RecyclerView backed by NewsFeedAdapter. On view
 * creation it wires up the list and adapter, then asynchronously loads the AndroidApp record; once
 * that succeeds it loads page 0 of the chosen feed. Scrolling to the end triggers the paginator's
 * load-more listener, which fetches the paginator's current page. The ME source queries the
 * current user's posts for this app, and GLOBAL queries the main feed. Nothing loads while logged
 * out.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feed;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment extends Fragment
{
    // The source of Feed
    private FeedSource feedSource;

    // The views and dependencies
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NewsFeedAdapter adapter;
    private CoordinatorLayout layout;

    // Other
    private AndroidApp app;

    /**
     * The layout and feed source are stored as plain fields through setters, not as fragment
     * arguments, and the layout is handed to the adapter when the view is created.
     */
    public static NewsFeedFragment newInstance(CoordinatorLayout layout, FeedSource feedSource)
    {
        NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
        newsFeedFragment.setLayout(layout);
        newsFeedFragment.setFeedSource(feedSource);
        return newsFeedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the view
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);

        // setup the adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_news_feed_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsFeedAdapter((BaseActivity) getActivity(), recyclerView, layout);
        recyclerView.setAdapter(adapter);
        // The listener is a field initialiser, so it already exists by the time the view is
        // created and registered here.
        adapter.getPaginator().setOnLoadMoreListener(userChangeListener);

        // find the app
        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            @Override
            public void done(ParseObject object, ParseException e) {
                AndroidApp app = (AndroidApp) object;

                onAppLoaded(app, e);
            }

            public void onAppLoaded(AndroidApp app, ParseException e) {
                if(e == null)
                {
                    // The app must be stored before reload(), because loadMyPosts passes it to the
                    // query. A failed lookup leaves the feed empty.
                    NewsFeedFragment.this.app = app;
                    reload();
                }
            }
        });

        return view;
    }

    public void setFeedSource(FeedSource feedSource) {
        this.feedSource = feedSource;
    }

    public void setLayout(CoordinatorLayout layout) {
        this.layout = layout;
    }

    /**
     * A feed source that is neither ME nor GLOBAL (for example null) loads nothing.
     */
    private void reload()
    {
        if(User.isLoggedIn())
        {
            if(feedSource == FeedSource.ME) loadMyPosts(0);
            else if(feedSource == FeedSource.GLOBAL) loadGlobalPosts(0);
        }
    }

    private void loadMyPosts(final int page)
    {
        User.getCurrentUser().findAppFeedPosts(app, page, new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> posts, ParseException e) {
                if(e == null)
                {
                    ArrayList<NewsFeedAdapter.FeedItem> feedItems = new ArrayList<>();
                    for(FeedPost post : posts)
                    {
                        feedItems.add(new NewsFeedAdapter.FeedItem(post));
                    }

                    // Page 0 replaces the adapter's items, so a reload clears older pages, while
                    // any later page is appended.
                    if (page == 0) adapter.replaceItems(feedItems);
                    else adapter.addItems(feedItems);
                }
            }
        });
    }

    private void loadGlobalPosts(final int page)
    {
        User.getCurrentUser().findMainFeedPosts(page, new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> posts, ParseException e) {
                if(e == null)
                {
                    ArrayList<NewsFeedAdapter.FeedItem> feedItems = new ArrayList<>();
                    for(FeedPost post : posts)
                    {
                        feedItems.add(new NewsFeedAdapter.FeedItem(post));
                    }

                    if(page == 0) adapter.replaceItems(feedItems);
                    else adapter.addItems(feedItems);
                }
            }
        });
    }

    // loads the next page when the list is scrolled to its end
    private EndlessScroller.OnLoadMoreListener userChangeListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if(User.isLoggedIn()) {
                // The page number comes from the adapter's paginator, so this fragment keeps no
                // page counter of its own.
                if(feedSource == FeedSource.ME) loadMyPosts(adapter.getPaginator().getCurrentPage());
                else if(feedSource == FeedSource.GLOBAL) loadGlobalPosts(adapter.getPaginator().getCurrentPage());
            }
        }
    };

    // The type of Feed
    public enum FeedSource
    {
        /**
         * Selects which query the fragment runs: the current user's app posts or the main feed.
         */
        ME,
        GLOBAL
    };
}
