/*
 * Binds the share control of a feed card. It shows the share count, hides the share button when
 * the current user owns the post or its parent post, and attaches a click handler. The handler
 * sends logged-out users to login and otherwise opens a popup menu. System posts get share,
 * download and share-on-profile options, while other posts get only share-on-profile. Sharing on
 * the profile first checks whether the current user has already shared the post and only then
 * calls the server.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.support.design.widget.CoordinatorLayout;
import android.view.MenuItem;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.PopupMenuHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public class ShareBinder
{
    public static void bindShare(final BaseActivity activity, final CoordinatorLayout coordinatorLayout, final NewsFeedAdapter adapter, final FeedPhotoViewHolder holder, final FeedPost post, final FeedPost parentPost, final int position, final NewsFeedAdapter.PostSelectionListener listener)
    {
        // The count is refreshed on every bind, independent of whether the button itself is shown.
        updateShareCount(activity, holder, post);

        // bind share
        if(parentPost != null && parentPost.getUser().isSameUser(User.getCurrentUser()))
        {
            holder.shareButton.setVisibility(View.GONE);
        }
        else if(post.getUser().isSameUser(User.getCurrentUser()))
        {
            holder.shareButton.setVisibility(View.GONE);
        }else{
            // Every branch sets the visibility, so a previous bind never leaves the button hidden
            // or shown by mistake.
            holder.shareButton.setVisibility(View.VISIBLE);
        }

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The login state is checked at click time, not bind time, so logging in after the
                // bind still enables the menu.
                if(!User.isLoggedIn()) {
                    activity.openLogin();
                }else{
                    // The type comparison is case-sensitive, and a null type would throw here. The
                    // three menu checks are independent ifs, so only the one matching the clicked
                    // id fires.
                    if(post.getType().equals("systemPost"))
                    {
                        PopupMenuHelper.show(activity, holder.shareButton, R.menu.menu_feed_post_share_system_post, new PopupMenuHelper.MenuItemListener() {
                            @Override
                            public void onMenuItemClick(MenuItem item) {
                                if(item.getItemId() == R.id.option_share) {
                                    adapter.shareFeedPost(post, holder, position);
                                }

                                if(item.getItemId() == R.id.option_download) {
                                    adapter.downloadFeedPost(post, holder, position);
                                }

                                if(item.getItemId() == R.id.option_share_on_my_profile) shareOnProfile(activity, coordinatorLayout, post, listener);
                            }
                        });
                    }
                    else{
                        PopupMenuHelper.show(activity, holder.shareButton, R.menu.menu_feed_post_share_feed_post, new PopupMenuHelper.MenuItemListener() {
                            @Override
                            public void onMenuItemClick(MenuItem item) {
                                if(item.getItemId() == R.id.option_share_on_my_profile) shareOnProfile(activity, coordinatorLayout, post, listener);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Posts of type "action" are skipped entirely. If the check fails or the post is already
     * shared, nothing is shown to the user. Success shows a snackbar and notifies the listener,
     * which may be null.
     */
    private static void shareOnProfile(final BaseActivity activity, final CoordinatorLayout coordinatorLayout, final FeedPost post, final NewsFeedAdapter.PostSelectionListener listener)
    {
        if(!post.getType().equals("action")) {
            User.getCurrentUser().hasSharedFeedPost(post, new FollowStatusCallback() {
                @Override
                public void done(boolean isShared, ParseException e) {
                    if (e == null) {
                        if (!isShared) {
                            User.getCurrentUser().fetchFeedPostDetails(post, new FunctionCallback() {
                                @Override
                                public void done(Object o, Throwable throwable) {
                                    // Forwards the untyped callback to the typed overload. A
                                    // non-ParseException throwable would fail this cast.
                                    done(o, (ParseException) throwable);
                                }

                                @Override
                                public void done(Object object, ParseException e) {
                                    HashMap<String, String> params = (HashMap<String, String>) object;

                                    onShareResult(params, e);
                                }

                                public void onShareResult(HashMap<String, String> params, ParseException e) {
                                    // Only a successful server call reaches the snackbar and the
                                    // listener; an error is just logged.
                                    if (e == null) {
                                        activity.showSnackbarResource(coordinatorLayout, R.string.post_shared, false);
                                        if (listener != null) listener.onPostSelected(post);
                                    } else {
                                        Application.logMessage(e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The {number} placeholder is replaced, then the text is lowercased. For example, 5 shares
     * fills the plural string with "5", 1 share uses the singular string with "1", and 0 or fewer
     * hides the whole layout.
     */
    private static void updateShareCount(final BaseActivity activity, final FeedPhotoViewHolder holder, final FeedPost post)
    {
        String shareStringRaw = activity.getString(R.string.x_share);
        String pluralStringRaw = activity.getString(R.string.x_shares);
        String shareString = shareStringRaw.replace("{number}", "1").toLowerCase();
        String pluralString = pluralStringRaw.replace("{number}", String.valueOf(post.getSharesCount())).toLowerCase();

        // The singular and plural strings are both built before the branch, but only one is shown.
        if(post.getSharesCount() > 0)
        {
            holder.shareCountLayout.setVisibility(View.VISIBLE);
            if(post.getSharesCount() > 1) holder.shareCountText.setText(pluralString);
            else holder.shareCountText.setText(shareString);
        }else{
            holder.shareCountLayout.setVisibility(View.GONE);
        }
    }
}
