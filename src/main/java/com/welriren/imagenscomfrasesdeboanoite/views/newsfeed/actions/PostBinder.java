package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;

import java.util.List;

public class PostBinder {

    public static void bind(final BaseActivity activity, CoordinatorLayout rootView, final NewsFeedAdapter adapter, RecyclerView recyclerView, final FeedPhotoViewHolder v, final int itemPosition, FeedPost post, final List<NewsFeedAdapter.FeedItem> feed, NewsFeedAdapter.ProfileUpdateListener profileUpdateListener, NewsFeedAdapter.PostSelectionListener postSelectionListener, final int requestCode, int feedPosition) {


        // A post with a parent is displayed as its parent's content; the child itself is passed
        // separately as the parent argument.
        FeedPost mainPost = post;
        if (post.getFeedPostParent() != null) {
            mainPost = post.getFeedPostParent();
        }


        // Despite the name, parent holds the child post when one exists, and is null for a
        // standalone post.
        FeedPost parent = null;
        if (post.getFeedPostParent() != null) {
            parent = post;
        }

        //Bind base
        bindBase(v, mainPost);

        //Interactive's
        FeedPostBinder.bind(activity, rootView, adapter, v, itemPosition, mainPost, post, parent, profileUpdateListener);

        //bind image
        PhotoBinder.bindPhoto(activity, recyclerView, v, mainPost, itemPosition, feed, profileUpdateListener, requestCode);


        //Text
        TextBinder.bindTextClick(activity, v, mainPost, itemPosition, feed, requestCode);

        //Comments
        CommentsBinder.bindComments(activity, v, mainPost, parent, itemPosition, feedPosition);


        // Likes and shares are bound after bindBase, which first hides their containers.
        FeedLikeBinder.bindLikes(activity, v, mainPost, parent, itemPosition, feed);


        ShareBinder.bindShare(activity, rootView, adapter, v, mainPost, parent, itemPosition, postSelectionListener);

    }

    private static void bindBase(FeedPhotoViewHolder v, FeedPost feedPost) {
        //Request layout
        v.rootLayout.requestLayout();
        // The binders' late callbacks check this tag, so a recycled row keeps its own post.
        v.rootLayout.setTag(feedPost);

        //Hide image
        if (feedPost.getType().equals("text")) {
            v.photoContainer.setVisibility(View.GONE);
        } else {
            v.photoContainer.setVisibility(View.VISIBLE);
        }

        if (feedPost.getBody() != null) {
            v.bodyText.setVisibility(View.VISIBLE);
            v.bodyText.setText(feedPost.getBody());
        } else {

            v.bodyText.setVisibility(View.GONE);
            // Text is cleared so a recycled view shows no leftover body.
            v.bodyText.setText("");
        }

        if (feedPost.getPhoto() != null) {
            v.photoContainer.setVisibility(View.VISIBLE);
        } else {
            v.photoContainer.setVisibility(View.GONE);
        }

        if (feedPost.getType().equals("profilePhoto")) {

            // For the current user's own profile photo post the author row is hidden.
            if (User.isLoggedIn() && User.getCurrentUser().isSameUser(feedPost.getUser())) {
                v.authorContainer.setVisibility(View.GONE);
            } else {
                v.authorContainer.setVisibility(View.VISIBLE);
            }
        } else {
            v.authorContainer.setVisibility(View.VISIBLE);
        }

        if (feedPost.getType().equals("systemPost")) {
            v.optionsButton.setVisibility(View.GONE);
        } else {
            v.optionsButton.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the space reserved while counts load later.
        v.likesContainer.setVisibility(View.INVISIBLE);
        v.sharesContainer.setVisibility(View.INVISIBLE);
    }

}
