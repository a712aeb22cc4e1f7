/*
 * Loads feed posts page by page into a ViewPager through a FeedPagerAdapter and reports the
 * current post to a Listener. The five-argument constructor fetches a single post by id. The
 * six-argument one attaches a page-change listener and loads pages in NORMAL mode, choosing
 * between the user's feed and the public feed by login state. Each page selection reports its
 * post, and reaching the third page from the end loads the next page until a request fails or
 * returns nothing. The first load jumps to selectedPostId.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class FeedPostPager {

    public enum Mode {
        SINGLE,
        NORMAL,
        POST_OF_THE_DAY
    }

    public interface Listener {
        void onResult(FeedPost feedPost, ParseException exception);
    }

    private FeedPagerAdapter adapter;
    private ViewPager viewPager;
    private Mode mode;
    /**
     * Page number sent to the feed queries. It starts at the constructor value and rises by one
     * for each further load.
     */
    private int page;
    private Listener listener;
    /**
     * Id that the first loaded page jumps to; in single-post mode, the only post fetched.
     */
    private String selectedPostId;
    /**
     * Cleared when a load fails or returns no posts, which stops further page requests from
     * onPageSelected.
     */
    private boolean hasMore = true;

    /**
     * Paged constructor: the click listener is set on the adapter before setupPager starts any
     * load, so every fragment created from the results receives it.
     */
    public FeedPostPager(BaseActivity activity, ViewPager viewPager, Mode mode, int page, String selectedPostId, View.OnClickListener clickListener) {
        this.viewPager = viewPager;
        adapter = new FeedPagerAdapter(activity.getSupportFragmentManager(), activity);
        if (clickListener != null) {
            adapter.setClickListener(clickListener);
        }
        this.mode = mode;
        this.page = page;
        this.selectedPostId = selectedPostId;
        setupPager();
    }

    /**
     * Single-post constructor: skips paging and fetches only selectedPostId.
     */
    public FeedPostPager(BaseActivity activity, ViewPager viewPager, Mode mode, String selectedPostId, View.OnClickListener clickListener) {
        this.viewPager = viewPager;
        adapter = new FeedPagerAdapter(activity.getSupportFragmentManager(), activity);
        if (clickListener != null) {
            adapter.setClickListener(clickListener);
        }
        this.mode = mode;
        this.selectedPostId = selectedPostId;
        loadSinglePost();
    }

    /**
     * Results that arrive before this is called are not reported, because every callback checks
     * listener for null.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * On success the pager holds exactly one page. On failure the listener gets null and the
     * exception.
     */
    private void loadSinglePost(){
        viewPager.setAdapter(adapter);
        FeedPost.fetchFeedPost(selectedPostId, new GetCallback<FeedPost>() {
            @Override
            public void done(FeedPost object, ParseException e) {
                onPostLoaded(object,e);
            }

            void onPostLoaded(FeedPost post, ParseException e){
                if (e == null){
                    List<FeedPost> posts = new ArrayList<>();
                    posts.add(post);
                    adapter.addPosts(posts);
                    if (listener != null){
                        listener.onResult(post,null);
                    }
                } else {
                    if (listener != null){
                        listener.onResult(null,e);
                    }
                }
            }
        });
    }

    private void setupPager(){
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports every newly selected post. Example: with 20 posts loaded, selecting
                // index 17 loads page+1. The test is exact equality, so landing directly past 17
                // does not trigger it.
                FeedPost post = adapter.getPosts().get(position);
                if (listener != null){
                    listener.onResult(post, null);
                }
                // Load the next page shortly before reaching the end
                if (position == adapter.getPosts().size() - 3 && hasMore){
                    page++;
                    loadPosts(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only this first load passes true, so later pages never move the current item.
        loadPosts(true);
    }

    /**
     * Only NORMAL mode issues a request here.
     */
    private void loadPosts(boolean switchToSelectedPostAfterLoading) {
        if (mode == Mode.NORMAL){
            loadPostsFor(switchToSelectedPostAfterLoading);
        } else if (mode == Mode.POST_OF_THE_DAY){
        }
    }

    /**
     * Logged-in users get their feed for the app from User.findAppFeedPosts; everyone else gets
     * the public FeedPost.findFeedPosts query. Both paths first fetch the AndroidApp record and
     * pass it with the current page.
     */
    private void loadPostsFor(final boolean switchToSelectedPostAfterLoading) {
        if (User.isLoggedIn()){
            Application.getAndroidApp(new GetCallback<AndroidApp>() {
                @Override
                public void done(AndroidApp object, ParseException e) {
                    onAppLoaded(object,e);
                }
                void onAppLoaded(AndroidApp app, ParseException exception){
                    if (exception == null){
                        User.getCurrentUser().findAppFeedPosts(app, page, new FindCallback<FeedPost>() {
                            @Override
                            public void done(List<FeedPost> objects, ParseException e) {
                                if (e != null){
                                    if (listener != null) {
                                        listener.onResult(null,e);
                                        hasMore = false;
                                    }
                                } else {

                                    // An empty page stops paging but is still passed to addPosts,
                                    // which then adds nothing.
                                    if (objects.size() < 1) {
                                        hasMore = false;
                                    }

                                    adapter.addPosts(objects);
                                    if (switchToSelectedPostAfterLoading && adapter.getPosts().size() > 0) {
                                        // If the selected id is not in this first page the pager
                                        // opens at index 0; an empty first result selects nothing.
                                        int index = adapter.indexOfPost(selectedPostId);
                                        // false jumps without the swipe animation.
                                        viewPager.setCurrentItem(index, false);
                                        FeedPost post = adapter.getPosts().get(index);
                                        if (listener != null) {
                                            // e is null on this path, so the listener receives the
                                            // selected post and no error.
                                            listener.onResult(post, e);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onResult(null, exception);
                        }
                        hasMore = false;
                    }
                }
            });
        } else {
            Application.getAndroidApp(new GetCallback<AndroidApp>() {
                @Override
                public void done(AndroidApp object, ParseException e) {
                    onAppLoaded(object, e);
                }
                void onAppLoaded(AndroidApp app, ParseException exception){
                    if (exception == null){
                        // Public feed query for visitors who are not logged in, paged the same
                        // way.
                        FeedPost.findFeedPosts(app, page, new FindCallback<FeedPost>() {
                            @Override
                            public void done(List<FeedPost> objects, ParseException e) {
                                if (e != null){
                                    if (listener != null) {
                                        listener.onResult(null,e);
                                    }
                                    hasMore = false;
                                } else {

                                    if (objects.size() < 1) {
                                        hasMore = false;
                                    }

                                    // Copies the results into a new list before adding them to the
                                    // adapter.
                                    List<FeedPost> postList = new ArrayList<>();
                                    for (FeedPost post : objects){
                                        postList.add(post);
                                    }
                                    adapter.addPosts(postList);
                                    if (switchToSelectedPostAfterLoading && adapter.getPosts().size() > 0) {
                                        int index = adapter.indexOfPost(selectedPostId);
                                        viewPager.setCurrentItem(index, false);
                                        FeedPost post = adapter.getPosts().get(index);
                                        if (listener != null) {
                                            listener.onResult(post, e);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onResult(null, exception);
                        }
                        hasMore = false;
                    }
                }
            });
        }
    }
}
