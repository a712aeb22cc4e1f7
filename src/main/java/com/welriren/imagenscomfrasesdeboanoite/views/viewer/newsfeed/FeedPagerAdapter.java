/*
 * Backs a ViewPager of feed posts with one fragment per post: text posts get a TextFragment and
 * all others a PhotoFragment. addPosts appends to two parallel lists, posts and fragments. getItem
 * reads fragments by the same index that getCount takes from posts, so both lists must always grow
 * together.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;

import java.util.ArrayList;
import java.util.List;

public class FeedPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<FeedPost> posts = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private View.OnClickListener clickListener;
    private BaseActivity activity;

    public FeedPagerAdapter(FragmentManager fm, BaseActivity activity) {
        super(fm);
        this.activity = activity;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Appends only; no method here removes a page. The click listener is copied into each fragment
     * when it is created, so setClickListener must come before addPosts for the listener to reach
     * those fragments.
     */
    public void addPosts(List<FeedPost> feedPosts){
        posts.addAll(feedPosts);
        fragments.addAll(createFragments(feedPosts));
        notifyDataSetChanged();
    }

    public ArrayList<FeedPost> getPosts() {
        return posts;
    }

    /**
     * Linear search by object id. It returns 0 when the id is absent, so an unknown id selects the
     * first page.
     */
    public int indexOfPost(String objectId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getObjectId().equals(objectId)) return i;
        }
        return 0;
    }

    private List<Fragment> createFragments(List<FeedPost> feedPosts) {
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < feedPosts.size(); i++) {
            Fragment f;
            // Any type other than exactly "text", including a different letter case, becomes a
            // photo page.
            if (feedPosts.get(i).getType().equals("text")) {
                f = TextFragment.newInstance(feedPosts.get(i));
                ((TextFragment) f).setClickListener(clickListener);
            } else {
                f = PhotoFragment.newInstance(feedPosts.get(i));
                ((PhotoFragment) f).setClickListener(clickListener);
            }
            list.add(f);
        }
        return list;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return posts.size();
    }
}
