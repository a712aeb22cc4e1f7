/*
 * Fills a ViewPager with posts and reports the post being shown to a PostCallback. The paged
 * constructor installs a page-change listener and loads the first page, then loads further pages
 * as the user nears the end. Each page comes either from the app's wall posts (NORMAL) or from
 * posts of the day (POST_OF_THE_DAY); its entries are unwrapped into Post objects and appended to
 * the adapter. The other constructor loads just one post by id. The shared fields page, hasMore
 * and requestedSize decide when the next page is requested and which one; callback is read as each
 * result arrives, so it can be set after construction.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.post;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.PostOfTheDay;
import com.welriren.imagenscomfrasesdeboanoite.models.WallPost;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class PostPagerController
{

    /**
     * Chooses which source loadPage reads from; SINGLE matches neither branch there, so in that
     * mode paging requests nothing.
     */
    public enum PagerMode
    {
        SINGLE,
        NORMAL,
        POST_OF_THE_DAY
    }

    /**
     * Set to false once a page comes back empty or a request fails; after that no further page is
     * requested.
     */
    private boolean hasMore = true;

    private ViewPager viewPager;

    private PostPagerAdapter adapter;

    private PostCallback callback;

    /**
     * Page number passed to the fetch calls; it is incremented before each further page is loaded.
     */
    private int page;

    /**
     * How many posts there were when the next page was last asked for, so that swiping back onto
     * the same post asks for no page again.
     */
    private int requestedSize = -1;

    /**
     * In paged mode, the post to select once the first page arrives; in single mode, the post to
     * fetch.
     */
    private String postId;

    private PagerMode mode;

    /**
     * Starts paging at once from the given page number; the adapter gets the click listener only
     * when one is given.
     */
    public PostPagerController(
        BaseActivity activity,
        ViewPager viewPager,
        PagerMode mode,
        int page,
        String postId,
        View.OnClickListener clickListener)
    {
        this.viewPager = viewPager;
        this.adapter = new PostPagerAdapter(activity.getSupportFragmentManager(), activity);

        if (clickListener != null)
        {
            this.adapter.setClickListener(clickListener);
        }

        this.mode = mode;
        this.page = page;
        this.postId = postId;

        this.setupPager();
    }

    /**
     * Shows only the post with the given id; page keeps its default of 0 and no page-change
     * listener is added.
     */
    public PostPagerController(
        BaseActivity activity,
        ViewPager viewPager,
        PagerMode mode,
        String postId,
        View.OnClickListener clickListener)
    {
        this.viewPager = viewPager;
        this.adapter = new PostPagerAdapter(activity.getSupportFragmentManager(), activity);

        if (clickListener != null)
        {
            this.adapter.setClickListener(clickListener);
        }

        this.mode = mode;
        this.postId = postId;

        this.loadPost();
    }

    /**
     * The callback may be set after construction, because each result checks it for null when it
     * arrives.
     */
    public void setCallback(PostCallback callback)
    {
        this.callback = callback;
    }

    private void loadPost()
    {
        viewPager.setAdapter(adapter);

        Post.fetchPost(this.postId, new GetCallback()
        {
            @Override
            public void done(ParseObject parseObject, ParseException e)
            {
                this.handleResult((Post) parseObject, e);
            }

            public void done(Object post, Throwable e)
            {
                this.handleResult((Post) post, (ParseException) e);
            }

            // On success the post is added to the adapter as a one-item list and reported; on
            // failure the callback gets a null post and the exception.
            void handleResult(Post post, ParseException e)
            {
                if (e == null)
                {
                    List<Post> posts = new ArrayList<>();
                    posts.add(post);

                    adapter.addPosts(posts);

                    if (callback != null)
                    {
                        callback.onResult(post, null);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onResult(null, e);
                    }
                }
            }
        });
    }

    private void setupPager()
    {
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Each selection is reported to the callback, so the caller learns which post is
                // on screen.
                Post post = adapter.getPosts().get(position);

                if (callback != null)
                {
                    callback.onResult(post, null);
                }

                // Fetch the next page when the third-to-last post is selected
                if (position == adapter.getPosts().size() - 3 && hasMore && requestedSize != adapter.getPosts().size())
                {
                    // Worked example: with 20 posts loaded, selecting position 17 records 20 here
                    // and loads the next page. Swiping back to 17 before that page arrives finds
                    // requestedSize equal to the size, so nothing is requested again. Once 20 more
                    // posts arrive, the trigger moves to position 37.
                    requestedSize = adapter.getPosts().size();
                    page++;
                    loadPage(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Load first page
        this.loadPage(true);
    }

    /**
     * Picks the loader for the current mode. The flag says whether to jump to postId after the
     * page is added, and only the first load passes true.
     */
    private void loadPage(final boolean selectPost)
    {
        if (this.mode == PagerMode.NORMAL)
        {
            this.loadWallpapers(selectPost);
        }
        else if (this.mode == PagerMode.POST_OF_THE_DAY)
        {
            this.loadPostOfTheDay(selectPost);
        }

    }

    /**
     * Makes two chained requests: first the app object, then its wall posts for the current page.
     * A failure at either step reports the exception and stops further paging.
     */
    private void loadWallpapers(final boolean selectPost)
    {
        Application.getAndroidApp(new GetCallback()
        {
            @Override
            public void done(ParseObject parseObject, ParseException e)
            {
                this.handleApp((AndroidApp) parseObject, e);
            }

            public void done(Object post, Throwable e)
            {
                this.handleApp((AndroidApp) post, (ParseException) e);
            }

            void handleApp(AndroidApp app, ParseException e)
            {
                if (e == null)
                {
                    app.findWallPosts(page, new FindCallback<WallPost>()
                    {
                        @Override
                        public void done(List<WallPost> list, ParseException e)
                        {
                            if (e != null)
                            {
                                if (callback != null)
                                {
                                    callback.onResult(null, e);
                                }

                                hasMore = false;
                            }
                            else
                            {
                                // An empty page ends paging, but the code below still runs with
                                // the empty list.
                                if (list.size() < 1)
                                {
                                    hasMore = false;
                                }

                                List<Post> posts = new ArrayList<>();
                                for (WallPost wallPost : list)
                                {
                                    // Each WallPost is unwrapped to its Post, so the adapter holds
                                    // Post objects whichever source the page came from.
                                    posts.add(wallPost.getPost());
                                }

                                adapter.addPosts(posts);

                                if (selectPost)
                                {
                                    // After the first page the pager jumps, without animation, to
                                    // the post the controller was opened with, and that post is
                                    // reported to the callback; e is null in this branch.
                                    int position = adapter.indexOfPost(postId);
                                    viewPager.setCurrentItem(position, false);
                                    Post post = adapter.getPosts().get(position);

                                    if (callback != null)
                                    {
                                        callback.onResult(post, e);
                                    }
                                }
                            }
                        }
                    });
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onResult(null, e);
                    }

                    hasMore = false;
                }
            }
        });
    }

    /**
     * Follows the same flow as loadWallpapers in a single step: the page of posts of the day is
     * fetched directly, with the same handling of errors, empty pages and selection.
     */
    private void loadPostOfTheDay(final boolean selectPost)
    {
        PostOfTheDay.fetchPage(page, new FindCallback<PostOfTheDay>()
        {
            @Override
            public void done(List<PostOfTheDay> list, ParseException e)
            {
                if (e != null)
                {
                    if (callback != null)
                    {
                        callback.onResult(null, e);
                    }

                    hasMore = false;
                }
                else
                {
                    if (list.size() < 1)
                    {
                        hasMore = false;
                    }

                    List<Post> posts = new ArrayList<>();
                    for (PostOfTheDay post : list)
                    {
                        posts.add(post.getPost());
                    }

                    adapter.addPosts(posts);

                    if (selectPost)
                    {
                        int position = adapter.indexOfPost(postId);
                        viewPager.setCurrentItem(position, false);
                        Post post = adapter.getPosts().get(position);

                        if (callback != null)
                        {
                            callback.onResult(post, e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives either a post with a null exception, or a null post with the exception that stopped
     * the load.
     */
    public interface PostCallback
    {
        void onResult(Post wallpaper, ParseException e);
    }
}
