/*
 * Binds a feed row's comments button, comments area and comment count, taking them from one of
 * three sources: the sharing child post, a system post's linked Post (fetched in the background),
 * or the feed post itself. Every branch that binds points both click handlers at
 * CommentsListActivity. Each shows the comments area only for a count above zero, using the
 * singular string for exactly one comment and the plural template otherwise. The system-post
 * branch binds late and checks the row's root tag, so the caller must set that tag first, as
 * PostBinder.bindBase does.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.views.comments.CommentsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.parse.GetCallback;
import com.parse.ParseException;

public class CommentsBinder {
    public static void bindComments(final BaseActivity activity, final FeedPhotoViewHolder holder, final FeedPost feedPost, final FeedPost shareFeedPost, final int position, final int feedPosition) {
        //Comments
        String singularFormat = activity.getString(R.string.x_comment);
        // The singular text is filled with "1" once, up front. The plural template keeps {number}
        // and is filled per count, so 5 comments replaces {number} with "5".
        final String singular = singularFormat.replace("{number}", "1");
        final String plural = activity.getString(R.string.x_comments);

        // A child whose action is "share" takes priority over the displayed post's type, so even a
        // shared system post opens the child's own comments. A child with any other action falls
        // through to the type check on feedPost.
        if (shareFeedPost != null && shareFeedPost.getAction().equals("share")) {
            //Shared feed post
            holder.commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This opens the comments of the sharing child, not those of the parent post
                    // whose content the row displays.
                    CommentsListActivity.startForFeedPost(activity, feedPosition, shareFeedPost.getObjectId(), position);
                }
            });
            holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsListActivity.startForFeedPost(activity, feedPosition, shareFeedPost.getObjectId(), position);
                }
            });

            // A count of zero, or anything below it, hides the area, so no "0 comments" label is
            // ever shown.
            if (shareFeedPost.getCommentsCount() > 0) {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                if (shareFeedPost.getCommentsCount() == 1) {
                    holder.commentsText.setText(singular);
                } else {
                    holder.commentsText.setText(plural.replace("{number}", String.valueOf(shareFeedPost.getCommentsCount())));
                }
            } else {
                holder.commentsLayout.setVisibility(View.GONE);
            }
        } else if (feedPost.getType().equals("systemPost")) {
            // System posts take their comments from the linked Post, which may need a fetch first;
            // until it arrives the row has no comment handlers or count.
            holder.commentsButton.setOnClickListener(null);
            holder.commentsLayout.setOnClickListener(null);
            holder.commentsLayout.setVisibility(View.GONE);
            feedPost.getPost().fetchIfNeededInBackground(new GetCallback<Post>() {
                @Override
                public void done(final Post object, ParseException e) {
                    // On a fetch error nothing is bound. A holder rebound to another post meanwhile
                    // is left to that post.
                    if (e == null && holder.rootLayout.getTag() == feedPost) {
                        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This branch opens comments through startForPost with the linked
                                // Post's id, while the other branches use startForFeedPost with a
                                // FeedPost id.
                                CommentsListActivity.startForPost(activity, feedPosition, object.getObjectId(), position);
                            }
                        });
                        holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommentsListActivity.startForPost(activity, feedPosition, object.getObjectId(), position);
                            }
                        });

                        if (object.getCommentsCount() > 0) {
                            holder.commentsLayout.setVisibility(View.VISIBLE);
                            if (object.getCommentsCount() == 1) {
                                holder.commentsText.setText(singular);
                            } else {
                                holder.commentsText.setText(plural.replace("{number}", String.valueOf(object.getCommentsCount())));
                            }
                        } else {
                            holder.commentsLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });

        } else {
            // This branch handles standalone posts and children whose action is not "share". For
            // the latter, feedPost is the parent that PostBinder passes, so the parent's comments
            // are shown.
            holder.commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsListActivity.startForFeedPost(activity, feedPosition, feedPost.getObjectId(), position);
                }
            });
            holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsListActivity.startForFeedPost(activity, feedPosition, feedPost.getObjectId(), position);
                }
            });

            if (feedPost.getCommentsCount() > 0) {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                if (feedPost.getCommentsCount() == 1) {
                    holder.commentsText.setText(singular);
                } else {
                    holder.commentsText.setText(plural.replace("{number}", String.valueOf(feedPost.getCommentsCount())));
                }
            } else {
                holder.commentsLayout.setVisibility(View.GONE);
            }
        }
    }

}
