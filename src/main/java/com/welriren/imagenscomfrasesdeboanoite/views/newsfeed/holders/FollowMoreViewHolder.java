package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;

/**
 * The last row of a feed that has no more posts: a button to find more people to follow.
 */
public class FollowMoreViewHolder extends RecyclerView.ViewHolder {

    public View followMoreButton;

    public FollowMoreViewHolder(View view) {
        super(view);
        // A plain View, so the layout may use any view type for the button.
        followMoreButton = view.findViewById(R.id.content_news_feed_item_follow_more_people_button);
    }
}
