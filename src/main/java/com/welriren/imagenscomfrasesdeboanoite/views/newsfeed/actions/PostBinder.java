/*
 * Binds one feed row for a post. It first decides which post's content is displayed and whether a
 * sharing child exists. It then resets the row's base views in bindBase and hands off to the
 * feature binders in a fixed order. bindBase runs first because it sets the root tag that late
 * callbacks, such as the one in CommentsBinder, compare against. Every binder gets the displayed
 * post; those dealing with shares, likes and comments also get the child.
 */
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

    public static void bind(final BaseActivity activity, CoordinatorLayout rootView, final NewsFeedAdapter adapter, RecyclerView recyclerView, final FeedPhotoViewHolder holder, final int itemPosition, FeedPost post, final List<NewsFeedAdapter.FeedItem> feed, NewsFeedAdapter.ProfileUpdateListener profileUpdateListener, NewsFeedAdapter.PostSelectionListener postSelectionListener, final int requestCode, int feedPosition) {


        // A post with a parent is displayed as its parent's content; the child itself is passed
        // separately as shareFeedPost.
        FeedPost mainPost = post;
        // For example, child C with parent P gives mainPost P and shareFeedPost C, while a
        // standalone post S gives mainPost S and shareFeedPost null.
        if (post.getFeedPostParent() != null) {
            mainPost = post.getFeedPostParent();
        }


        // shareFeedPost holds the child post when one exists, and is null for a standalone post.
        FeedPost shareFeedPost = null;
        if (post.getFeedPostParent() != null) {
            shareFeedPost = post;
        }

        //Bind base
        bindBase(holder, mainPost);

        //Interactive's
        FeedPostBinder.bind(activity, rootView, adapter, holder, itemPosition, mainPost, post, shareFeedPost, profileUpdateListener);

        //bind image
        PhotoBinder.bindPhoto(activity, recyclerView, holder, mainPost, itemPosition, feed, profileUpdateListener, requestCode);


        //Text
        TextBinder.bindTextClick(activity, holder, mainPost, itemPosition, feed, requestCode);

        //Comments
        CommentsBinder.bindComments(activity, holder, mainPost, shareFeedPost, itemPosition, feedPosition);


        // Likes get the child too, so they can tell a shared row from a plain one.
        FeedLikeBinder.bindLikes(activity, holder, mainPost, shareFeedPost, itemPosition, feed);


        ShareBinder.bindShare(activity, rootView, adapter, holder, mainPost, shareFeedPost, itemPosition, postSelectionListener);

    }

    private static void bindBase(FeedPhotoViewHolder holder, FeedPost feedPost) {
        //Request layout
        holder.rootLayout.requestLayout();
        // The binders' late callbacks check this tag, so a recycled row keeps its own post.
        holder.rootLayout.setTag(feedPost);

        //Hide image
        if (feedPost.getType().equals("text")) {
            // This type-based choice is overwritten by the photo check below, so the photo decides
            // in the end. A "text" post that has a photo ends up with the container VISIBLE.
            holder.photoContainer.setVisibility(View.GONE);
        } else {
            holder.photoContainer.setVisibility(View.VISIBLE);
        }

        if (feedPost.getBody() != null) {
            holder.bodyText.setVisibility(View.VISIBLE);
            holder.bodyText.setText(feedPost.getBody());
        } else {

            holder.bodyText.setVisibility(View.GONE);
            // Clearing the text keeps a recycled row from holding the previous post's body while
            // hidden.
            holder.bodyText.setText("");
        }

        if (feedPost.getPhoto() != null) {
            holder.photoContainer.setVisibility(View.VISIBLE);
        } else {
            holder.photoContainer.setVisibility(View.GONE);
        }

        if (feedPost.getType().equals("profilePhoto")) {

            // For the current user's own profile photo post the author row is hidden.
            if (User.isLoggedIn() && User.getCurrentUser().isSameUser(feedPost.getUser())) {
                // For another user's profile photo post, or with nobody logged in, the author row
                // stays visible.
                holder.authorContainer.setVisibility(View.GONE);
            } else {
                holder.authorContainer.setVisibility(View.VISIBLE);
            }
        } else {
            holder.authorContainer.setVisibility(View.VISIBLE);
        }

        if (feedPost.getType().equals("systemPost")) {
            // System posts get no options button.
            holder.optionsButton.setVisibility(View.GONE);
        } else {
            holder.optionsButton.setVisibility(View.VISIBLE);
        }

        // These are reset on every bind so a recycled row starts without the previous post's likes
        // and shares. INVISIBLE, unlike GONE, keeps their space in the layout.
        holder.likesContainer.setVisibility(View.INVISIBLE);
        holder.sharesContainer.setVisibility(View.INVISIBLE);
    }

}
