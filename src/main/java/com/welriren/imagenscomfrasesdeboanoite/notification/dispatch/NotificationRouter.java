/*
 * Reads the intent that started a BaseActivity and, when it carries a "type" extra, sends the user
 * to the screen that notification points at. For several types it also marks the related
 * Notification record as seen. It tells the activity's banner ads whether the launch came from a
 * notification, and reports that through an optional ActionCallback. Standard deep links are
 * handed to DeepLinkRouter; other types open chat, profile, feed post or post viewer screens
 * directly, and some steps fetch records in the background first.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.dispatch;

import android.content.Intent;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Notification;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feedpost.FeedPostActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.post.PostViewerActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import org.json.JSONException;

public class NotificationRouter {
    public interface ActionCallback {
        /**
         * has is true when the intent carried a "type" extra, whether or not any screen was
         * actually opened.
         */
        void onResult(boolean has);
    }

    public static void route(BaseActivity activity) {
        route(activity, null);
    }

    public static void route(BaseActivity activity, ActionCallback callback) {
        Intent intent = activity.getIntent();

        // A notification launch is recognised only by the presence of "type". A null intent, or
        // one without that extra, takes the normal-launch branch.
        if (intent != null && intent.hasExtra("type")) {
            activity.getBannerAds().onOpenedFromNotification();

            String type = intent.getStringExtra("type");

            // Types are compared as exact strings. An unknown type opens nothing but still reports
            // true to the callback.
            if (type.equals("standard")) {
                String controller = intent.getStringExtra("controller");
                String action = intent.getStringExtra("action");
                String id = intent.getStringExtra("id");

                DeepLinkRouter router = new DeepLinkRouter(activity, controller, action, id);

                // A JSONException from the router is printed and swallowed, so the callback below
                // still runs.
                try {
                    router.route();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("postOfTheDay")) {
                openPostOfTheDay(activity, intent);
            } else if (type.equals("profileVisited")) {
                String userId = intent.getStringExtra("userId");
                String notificationId = intent.getStringExtra("notificationId");

                // Unlike the later branches, this one calls markNotificationRead without a null
                // check of its own; that method does the check itself.
                if (userId != null) { ProfileActivity.startFromUserId(activity, userId); }

                markNotificationRead(notificationId);
            } else if (type.equals("newMessage")) {
                String chatId = intent.getStringExtra("chatId");

                if (chatId != null) { ChatActivity.start(activity, chatId); }
            } else if (type.equals("postLike")) {
                String notificationId = intent.getStringExtra("notificationId");

                // A post-like notification does not carry the post id, so the post is reached
                // through the Notification record.
                if (notificationId != null) { openNotifiedPost(activity, notificationId); }

                markNotificationRead(notificationId);
            } else if (type.equals("newFollower")) {
                String notificationId = intent.getStringExtra("notificationId");
                String userId = intent.getStringExtra("userId");

                if (userId != null) { ProfileActivity.startFromUserId(activity, userId); }
                if (notificationId != null) { markNotificationRead(notificationId); }
            } else if (type.equals("followerNewFeedPost")) {
                String notificationId = intent.getStringExtra("notificationId");
                String feedPostId = intent.getStringExtra("feedPostId");

                if (feedPostId != null) { FeedPostActivity.start(activity, feedPostId); }
                if (notificationId != null) { markNotificationRead(notificationId); }
            } else if (type.equals("feedPostComment")) {
                String notificationId = intent.getStringExtra("notificationId");
                String feedPostId = intent.getStringExtra("feedPostId");

                if (feedPostId != null) { FeedPostActivity.start(activity, feedPostId); }
                if (notificationId != null) { markNotificationRead(notificationId); }
            } else if (type.equals("feedPostLike")) {
                String notificationId = intent.getStringExtra("notificationId");
                String feedPostId = intent.getStringExtra("feedPostId");

                if (feedPostId != null) { FeedPostActivity.start(activity, feedPostId); }
                if (notificationId != null) { markNotificationRead(notificationId); }
            } else if (type.equals("feedPostShare")) {
                String notificationId = intent.getStringExtra("notificationId");
                String feedPostId = intent.getStringExtra("feedPostId");

                if (feedPostId != null) { FeedPostActivity.start(activity, feedPostId); }
                if (notificationId != null) { markNotificationRead(notificationId); }
            } else if (type.equals("newFeedPost")) {
                Application.logMessage("newFeedPost");

                String feedPostId = intent.getStringExtra("feedPostId");

                // newFeedPost is the only branch that passes the extra true argument, and it marks
                // no notification as read.
                if (feedPostId != null) { FeedPostActivity.start(activity, feedPostId, true); }
            }

            // This runs right after dispatch starts, before any background fetch finishes. So true
            // means a notification launch was seen, not that a screen opened.
            if (callback != null) { callback.onResult(true); }
        } else {
            // Only the normal-launch branch calls prepare before onOpenedNormally; the
            // notification branch calls onOpenedFromNotification alone.
            activity.getBannerAds().prepare();
            activity.getBannerAds().onOpenedNormally();

            if (callback != null) { callback.onResult(false); }
        }
    }


    /**
     * Chains two background steps: it fetches the Notification, then fetches its Post if that is
     * not yet loaded, then launches the viewer with the post's object id. An error at either step
     * stops the chain without any report.
     */
    private static void openNotifiedPost(final BaseActivity activity, String notificationId) {
        Notification.fetchNotification(notificationId, new GetCallback<Notification>() {
            @Override
            public void done(Notification notification, ParseException e) {
                onFetched(notification, e);
            }

            public void onFetched(Notification notification, ParseException e) {
                if(e == null) {
                    notification.getPost().fetchIfNeededInBackground(new GetCallback<Post>() {
                        @Override
                        public void done(Post post, ParseException e) {
                            if (e == null) {
                                PostViewerActivity.launch(activity, post.getObjectId());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * All original extras are copied after "type" is set. The copied "type" is also
     * "postOfTheDay", since only that branch calls this method, so PostViewerActivity receives
     * every key the notification carried.
     */
    private static void openPostOfTheDay(BaseActivity activity, Intent intent) {
        Intent newIntent = new Intent(activity, PostViewerActivity.class);

        newIntent.putExtra("type", "postOfTheDay");
        newIntent.putExtras(intent.getExtras());

        activity.startActivity(newIntent);
    }

    /**
     * Fire and forget: it fetches the record, sets it as seen and saves it in the background.
     * Fetch errors are ignored, the save result is never checked, and a null id does nothing.
     */
    private static void markNotificationRead(String notificationId) {
        if (notificationId != null) {
            Notification.fetchNotification(notificationId, new GetCallback<Notification>() {
                @Override
                public void done(Notification notification, ParseException e) {
                    onFetched(notification, e);
                }

                public void onFetched(Notification notification, ParseException e) {
                    if (e == null) {
                        notification.setSeen(true);
                        notification.saveInBackground();
                    }
                }
            });
        }
    }
}
