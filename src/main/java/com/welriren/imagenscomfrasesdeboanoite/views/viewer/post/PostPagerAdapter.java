/*
 * Supplies a ViewPager with one PhotoFragment per Post, built on demand from a list that only
 * grows. Callers append posts with addPosts, which notifies the pager, and may set a click
 * listener that is handed to each fragment created after it is set.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.post;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;

import java.util.ArrayList;
import java.util.List;

public class PostPagerAdapter
        extends FragmentStatePagerAdapter {

    private BaseActivity activity;
    private ArrayList<Post> posts = new ArrayList<>();
    private View.OnClickListener clickListener;

    public PostPagerAdapter(FragmentManager fm, BaseActivity activity) {
        super(fm);
        this.activity = activity;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Appends rather than replaces; notifyDataSetChanged makes the pager re-read getCount so the
     * new pages become reachable.
     */
    public void addPosts(List<Post> postList) {
        posts.addAll(postList);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so edits made through it are not followed by
     * notifyDataSetChanged.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * Linear scan for the first post whose object id equals objectId; no match also yields 0, the
     * same answer as a match on the first post.
     */
    public int indexOfPost(String objectId) {

        int result = 0;

        for (int index = 0; index < posts.size(); index++) {

            if (posts.get(index).getObjectId().equals(objectId)) {
                result = index;
                break;
            }

        }

        return result;

    }

    @Override
    public Fragment getItem(int position) {

        PhotoFragment fragment = PhotoFragment.newInstance(
                posts.get(position)
        );

        // Only fragments built after setClickListener get the listener; pages already created keep
        // whatever they were given.
        if (clickListener != null) {
            fragment.setClickListener(clickListener);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

}
