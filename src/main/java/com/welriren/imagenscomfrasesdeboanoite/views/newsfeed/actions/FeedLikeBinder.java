/*
 * Binds the like row of a news-feed photo card and handles taps on its like button. Likes are
 * counted on one of three targets: the share entry when `shareFeedPost` is a "share" action, the
 * linked `Post` fetched in the background for a "systemPost", or otherwise the feed post itself.
 * The like button's tag holds the state shown on screen as "like" or "dislike". `bindLikes` resets
 * the tag, then corrects it from an asynchronous has-liked query. A tap flips the tag and colours
 * at once, then saves or deletes the like. After a successful call, a refresh one second later
 * refetches the counts and writes the fresh `FeedPost` back into the adapter's item list at the
 * bound position.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Has no fields and only static methods, so all per-row state lives in the holder's views and in
 * the like button's tag.
 */
public class FeedLikeBinder {

    /**
     * `feedPost` is the row's own item and serves as its identity in every holder check below.
     * `shareFeedPost` may be null. `position` and `items` are only passed on, so a refresh can
     * replace the entry at that index.
     */
    public static void bindLikes(final BaseActivity activity, final FeedPhotoViewHolder holder, final FeedPost feedPost, final FeedPost shareFeedPost, final int position, final List<NewsFeedAdapter.FeedItem> items)
    {
        // The default colour marks "not liked" and the accent colour marks "liked". The icon is
        // tinted with MULTIPLY, and the label takes the same colour.
        final int textDefaultColor = ContextCompat.getColor(activity, R.color.colorPrimaryActionButton);
        final int textSelectedColor = ContextCompat.getColor(activity, R.color.colorAccent);

        // Starts every bind as "dislike", so a recycled holder cannot keep the previous post's
        // "like". Until the query below returns, or when no user is logged in, a tap is treated as
        // a new like.
        holder.likeButton.setTag("dislike");

        // A share entry with any other action falls through to the branches that count likes on
        // the original post.
        if ( shareFeedPost != null && shareFeedPost.getAction().equals("share") ) {
            holder.likesCountText.setText(String.valueOf(shareFeedPost.getLikesCount()));

            // The count container is shown only for a positive count. For example, 3 shows "3",
            // while 0 hides the whole container.
            if ( shareFeedPost.getLikesCount() > 0 )
            {
                holder.likesContainer.setVisibility(View.VISIBLE);
            }else{
                holder.likesContainer.setVisibility(View.GONE);
            }

            // Logged-out users skip the query, so the button stays in the "dislike" state set
            // above.
            if (User.isLoggedIn()) {
                User.getCurrentUser().hasLikedFeedPost(shareFeedPost, new FollowStatusCallback() {
                    @Override
                    public void done(boolean liked, ParseException e) {
                        // The result is applied only without an error and only while the holder's
                        // root tag is still this same `feedPost` object (reference equality). A
                        // holder rebound to another row during the query is therefore left alone.
                        if ( e == null && holder.rootLayout.getTag() == feedPost ) {
                            if (liked) {
                                holder.likeIcon.setColorFilter(textSelectedColor, PorterDuff.Mode.MULTIPLY);
                                holder.likeText.setTextColor(textSelectedColor);

                                holder.likeButton.setTag("like");
                            } else {
                                holder.likeButton.setTag("dislike");

                                holder.likeIcon.setColorFilter(textDefaultColor, PorterDuff.Mode.MULTIPLY);
                                holder.likeText.setTextColor(textDefaultColor);
                            }
                        }
                    }
                });
            }

            // A logged-out tap opens login instead. Otherwise the like goes to the share entry,
            // not to the post that was shared.
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( User.isLoggedIn() == false )
                    {
                        activity.openLogin();
                    }else{
                        toggleLikeFeedPost(activity, shareFeedPost, holder, position, items);
                    }
                }
            });
        }else{
            // For a "systemPost", the likes belong to the linked `Post`, so both the count and the
            // liked state come from that object.
            if ( feedPost.getType().equals("systemPost") )
            {
                // The post is fetched only if it isn't already loaded; until it arrives, the row
                // has no like click listener. A holder rebound to another post meanwhile is left
                // to that post.
                holder.likeButton.setOnClickListener(null);
                feedPost.getPost().fetchIfNeededInBackground(new GetCallback() {
                    @Override
                    public void done(Object o, Throwable throwable) {
                        // The raw callback signature is forwarded to the typed overload, which
                        // casts the result to `Post`.
                        done((ParseObject) o, (ParseException) throwable);
                    }

                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        onPostFetched((Post) parseObject, e);
                    }

                    public void onPostFetched(final Post post, ParseException e) {

                        // On an error, or if the holder now shows another post, nothing is drawn
                        // and no click listener is attached.
                        if ( e == null && holder.rootLayout.getTag() == feedPost )
                        {
                            holder.likesCountText.setText(String.valueOf(post.getLikesCount()));

                            if ( post.getLikesCount() > 0 )
                            {
                                holder.likesContainer.setVisibility(View.VISIBLE);
                            }else{
                                holder.likesContainer.setVisibility(View.GONE);
                            }

                            if (User.isLoggedIn()) {
                                // Queries the like on the `Post` rather than on the feed entry,
                                // matching the target that `toggleLikePost` changes.
                                User.getCurrentUser().hasLikedPost(post, new FollowStatusCallback() {
                                    @Override
                                    public void done(boolean liked, ParseException e) {
                                        if (e == null && holder.rootLayout.getTag() == feedPost) {
                                            if (liked) {
                                                holder.likeIcon.setColorFilter(textSelectedColor, PorterDuff.Mode.MULTIPLY);
                                                holder.likeText.setTextColor(textSelectedColor);

                                                holder.likeButton.setTag("like");
                                            } else {
                                                holder.likeButton.setTag("dislike");

                                                holder.likeIcon.setColorFilter(textDefaultColor, PorterDuff.Mode.MULTIPLY);
                                                holder.likeText.setTextColor(textDefaultColor);
                                            }
                                        }
                                    }
                                });
                            }

                            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ( User.isLoggedIn() == false )
                                    {
                                        activity.openLogin();
                                    }else{
                                        // The fetched `Post` captured here is the object liked or
                                        // unliked, and the one refreshed afterwards.
                                        toggleLikePost(activity, post, holder, position, items);
                                    }
                                }
                            });
                        }
                    }
                });
            }else{
                // Plain feed posts hold their own like count and are toggled directly.
                holder.likesCountText.setText(String.valueOf(feedPost.getLikesCount()));

                if ( feedPost.getLikesCount() > 0 )
                {
                    holder.likesContainer.setVisibility(View.VISIBLE);
                }else{
                    holder.likesContainer.setVisibility(View.GONE);
                }

                if ( User.isLoggedIn() )
                {
                    User.getCurrentUser().hasLikedFeedPost(feedPost, new FollowStatusCallback() {
                        @Override
                        public void done(boolean liked, ParseException e) {
                            if ( e == null && holder.rootLayout.getTag() == feedPost ) {
                                if ( liked )
                                {
                                    holder.likeIcon.setColorFilter(textSelectedColor, PorterDuff.Mode.MULTIPLY);
                                    holder.likeText.setTextColor(textSelectedColor);

                                    holder.likeButton.setTag("like");
                                }else{
                                    holder.likeButton.setTag("dislike");

                                    holder.likeIcon.setColorFilter(textDefaultColor, PorterDuff.Mode.MULTIPLY);
                                    holder.likeText.setTextColor(textDefaultColor);
                                }
                            }
                        }
                    });
                }

                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( User.isLoggedIn() == false )
                        {
                            activity.openLogin();
                        }else{
                            toggleLikeFeedPost(activity, feedPost, holder, position, items);
                        }
                    }
                });
            }
        }
    }

    /**
     * The direction comes from the button tag, not from server state. For example, the tag
     * "dislike" means this tap likes: the tag becomes "like", the accent colour is applied, and
     * `likePost` runs. The view changes before the server answers.
     */
    private static void toggleLikePost(final BaseActivity activity, final Post post, final FeedPhotoViewHolder holder, final int position, final List<NewsFeedAdapter.FeedItem> items)
    {
        final int textDefaultColor = ContextCompat.getColor(activity, R.color.colorPrimaryActionButton);
        final int textSelectedColor = ContextCompat.getColor(activity, R.color.colorAccent);

        if ( holder.likeButton.getTag().equals("dislike") )
        {
            holder.likeButton.setTag("like");

            holder.likeIcon.setColorFilter(textSelectedColor, PorterDuff.Mode.MULTIPLY);
            holder.likeText.setTextColor(textSelectedColor);

            // Only a successful save sets the tag again, schedules the delayed count refresh and
            // records an analytics event.
            User.getCurrentUser().likePost(post, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        holder.likeButton.setTag("like");
                        refreshPostCounts(holder, post, position, items);
                        Application.getInstance().trackEventWithLabel("NewsFeed", "Like", "FeedPost");
                    }
                }
            });
        }else{
            // The reverse path for a tag of "like": the default colour is applied at once, then
            // the like is deleted through `unlikePost`.
            holder.likeButton.setTag("dislike");

            holder.likeIcon.setColorFilter(textDefaultColor, PorterDuff.Mode.MULTIPLY);
            holder.likeText.setTextColor(textDefaultColor);

            User.getCurrentUser().unlikePost(post, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    // Same success-only handling as the like path, with `refreshPostCounts`.
                    if (e == null) {
                        holder.likeButton.setTag("dislike");
                        refreshPostCounts(holder, post, position, items);
                        Application.getInstance().trackEventWithLabel("NewsFeed", "Dislike", "FeedPost");
                    }
                }
            });
        }
    }

    /**
     * Follows the same steps as `toggleLikePost`, but likes the feed entry itself through the
     * `FeedPost` calls and refreshes through `refreshFeedPostCounts`.
     */
    private static void toggleLikeFeedPost(final BaseActivity activity, final FeedPost post, final FeedPhotoViewHolder holder, final int position, final List<NewsFeedAdapter.FeedItem> items)
    {
        final int textDefaultColor = ContextCompat.getColor(activity, R.color.colorPrimaryActionButton);
        final int textSelectedColor = ContextCompat.getColor(activity, R.color.colorAccent);

        // The tag set by `bindLikes` or by an earlier tap decides whether this tap likes or
        // unlikes.
        if ( holder.likeButton.getTag().equals("dislike") )
        {
            holder.likeButton.setTag("like");

            holder.likeIcon.setColorFilter(textSelectedColor, PorterDuff.Mode.MULTIPLY);
            holder.likeText.setTextColor(textSelectedColor);

            User.getCurrentUser().likeFeedPost(post, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        holder.likeButton.setTag("like");
                        refreshFeedPostCounts(holder, post, position, items);
                        Application.getInstance().trackEventWithLabel("NewsFeed", "Like", "Post");
                    }
                }
            });
        }else{
            holder.likeButton.setTag("dislike");

            holder.likeIcon.setColorFilter(textDefaultColor, PorterDuff.Mode.MULTIPLY);
            holder.likeText.setTextColor(textDefaultColor);

            // The unlike deletes the user's like on the feed entry. A failed delete skips the
            // refresh and the analytics event.
            User.getCurrentUser().unlikeFeedPost(post, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        holder.likeButton.setTag("dislike");
                        refreshFeedPostCounts(holder, post, position, items);
                        Application.getInstance().trackEventWithLabel("NewsFeed", "Dislike", "Post");
                    }
                }
            });
        }
    }

    /**
     * Waits 1000 ms before refetching the post, then updates the visible count. It then loads the
     * matching `FeedPost` and stores it at `position`. `new Handler()` posts to the Looper of the
     * calling thread.
     */
    private static void refreshPostCounts(final FeedPhotoViewHolder holder, final Post post, final int position, final List<NewsFeedAdapter.FeedItem> items)
    {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // `fetchInBackground` always goes to the server, unlike the
                    // `fetchIfNeededInBackground` used when binding. This lets the new like count
                    // be read.
                    post.fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if ( e == null ) {
                                Post fetchedPost = (Post) parseObject;
                                holder.likesCountText.setText(String.valueOf(fetchedPost.getLikesCount()));
                                // Same visibility rule as in `bindLikes`: a count above 0 shows
                                // the container.
                                holder.likesContainer.setVisibility(fetchedPost.getLikesCount() > 0 ? View.VISIBLE : View.GONE);

                                // The FeedPost is looked up with the Post's objectId, so this
                                // relies on the two sharing an id.
                                FeedPost.fetchFeedPost(fetchedPost.getObjectId(), new GetCallback() {
                                    @Override
                                    public void done(Object o, Throwable throwable) {
                                        done((ParseObject) o, (ParseException) throwable);
                                    }

                                    @Override
                                    public void done(ParseObject parseObject, ParseException e) {
                                        onFeedPostFetched((FeedPost) parseObject, e);
                                    }

                                    public void onFeedPostFetched(FeedPost feedPost, ParseException e) {
                                        if (e == null) {
                                            // `position` is the index captured when the row was
                                            // bound. The adapter's item there takes the fresh
                                            // `FeedPost`, so a later rebind shows the updated
                                            // data.
                                            items.get(position).setFeedPost(feedPost);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }, 1000);
        }catch (Exception ex)
        {

        }
    }

    /**
     * Same one-second delayed refresh as `refreshPostCounts`, but it refetches the `FeedPost`
     * itself. It needs no second lookup before writing back into `items`.
     */
    private static void refreshFeedPostCounts(final FeedPhotoViewHolder holder, final FeedPost post, final int position, final List<NewsFeedAdapter.FeedItem> items)
    {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    post.fetchInBackground(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            onFeedPostFetched((FeedPost) parseObject, e);
                        }

                        public void onFeedPostFetched(FeedPost feedPost, ParseException e) {
                            if (e == null) {
                                // The count and visibility are read from `post`, the instance that
                                // was passed in and refetched, and follow the same above-zero
                                // rule.
                                if (post.getLikesCount() > 0) {
                                    holder.likesContainer.setVisibility(View.VISIBLE);
                                } else {
                                    holder.likesContainer.setVisibility(View.GONE);
                                }

                                holder.likesCountText.setText(String.valueOf(post.getLikesCount()));

                                //Update feed item
                                items.get(position).setFeedPost(feedPost);
                            }
                        }
                    });
                }
            }, 1000);
        }catch (Exception ex)
        {

        }
    }
}
