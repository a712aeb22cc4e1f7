/*
 * Fills a ViewPager with posts page by page and reports which post is on screen. The constructor
 * sets the adapter, registers the page listener and starts the first load. loadPosts first gets
 * the app record, then asks it for the wall posts of currentPage, unwraps each to its Post and
 * appends them to the adapter. The first load selects and reports item 0 itself. Later posts are
 * reported from onPageSelected, which also asks for the next page three items before the end.
 * Failures are reported with a null post and stop further paging.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.posts.horizontal;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.WallPost;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.post.PostPagerAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class PostsPager {


    private ViewPager viewPager;
    private PostPagerAdapter adapter;
    /**
     * Zero-based page number passed to findWallPosts. It is raised just before each follow-up
     * load.
     */
    private int currentPage = 0;
    /**
     * Cleared by an empty page or by any failure. Once false, no further page is asked for.
     */
    private boolean hasMore = true;
    /**
     * How many posts there were when the next page was last asked for, so that swiping back onto
     * the same post asks for no page again.
     */
    private int requestedSize = -1;
    private PostLoadedListener postLoadedListener;
    public PostsPager(BaseActivity activity, ViewPager viewPager, View.OnClickListener clickListener){
        this.viewPager = viewPager;
        this.adapter = new PostPagerAdapter(activity.getSupportFragmentManager(), activity);
        if(clickListener != null) {
            adapter.setClickListener(clickListener);
        }
        setupPager();
    }

    public void setPostLoadedListener(PostLoadedListener postLoadedListener) {
        this.postLoadedListener = postLoadedListener;
    }

    private void setupPager(){



        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Post post = adapter.getPosts().get(position);
                if(postLoadedListener != null){
                    postLoadedListener.onPostLoaded(post, null);
                }
                // load the next page shortly before the end is reached
                if(position == adapter.getPosts().size() - 3 && hasMore && requestedSize != adapter.getPosts().size()){
                    // Example: with 20 posts, selecting index 17 stores 20 and asks for page 1.
                    // Swiping back onto 17 finds 20 already stored and asks nothing. Once the list
                    // grows to 40, index 37 asks for page 2. With fewer than three posts, no index
                    // matches.
                    requestedSize = adapter.getPosts().size();
                    currentPage++;
                    loadPosts(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first load runs with reset set, so it selects and reports item 0 itself.
        loadPosts(true);
    }

    private void loadPosts(final boolean reset){
        // The app record is asked for again before every page load.
        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            @Override
            public void done(ParseObject object, ParseException e) {
                onAppFetched((AndroidApp) object, e);
            }

            public void onAppFetched(AndroidApp app, ParseException e){
                if(e == null){
                    app.findWallPosts(currentPage, new FindCallback<WallPost>() {
                        @Override
                        public void done(List<WallPost> list, ParseException e) {
                            // The listener gets a null post with the error, and paging stops for
                            // this pager.
                            if(e != null){
                                if(postLoadedListener != null){
                                    postLoadedListener.onPostLoaded(null, e);
                                }
                                hasMore = false;
                                return;
                            }
                            // An empty page stops paging but still reaches addPosts, with nothing
                            // to add.
                            if(list.size() < 1){
                                hasMore = false;
                            }
                            List<Post> posts = new ArrayList<>();
                            for(WallPost wallPost : list){
                                posts.add(wallPost.getPost());
                            }
                            adapter.addPosts(posts);
                            // Only the first load selects item 0 and reports it. The initial page
                            // produces no onPageSelected event. An empty first list selects
                            // nothing.
                            if(reset && adapter.getPosts().size() > 0) {
                                viewPager.setCurrentItem(0, false);
                                final Post post = adapter.getPosts().get(0);
                                if(postLoadedListener != null){
                                    postLoadedListener.onPostLoaded(post, e);
                                }
                            }

                        }
                    });
                }else{
                    if(postLoadedListener != null){
                        postLoadedListener.onPostLoaded(null, e);
                    }
                    hasMore = false;
                }
            }
        });

    }

    /**
     * Called with a post and a null error on success, or with a null post and the error on
     * failure.
     */
    public interface PostLoadedListener{
        void onPostLoaded(Post post, ParseException e);
    }

}
