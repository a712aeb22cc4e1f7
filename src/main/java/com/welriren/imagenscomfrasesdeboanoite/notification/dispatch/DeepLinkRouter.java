/*
 * Maps the controller name of a "standard" notification to the screen to open, and starts it from
 * the given BaseActivity. NotificationRouter builds one from the intent's controller, action and
 * id extras and calls route once. Screens that show a single item need a non-null objectId, which
 * is passed under an item-specific extra key together with the controller name. The Website case
 * instead fetches a Notification record and opens its URL.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.dispatch;

import android.content.Intent;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.NotificationNavigator;
import com.welriren.imagenscomfrasesdeboanoite.models.Notification;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.AppOfTheDayActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs.ChatsListTabsActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.gallery.GalleryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.login.LoginActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feedpost.FeedPostActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.notification.NotificationsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.photoeditor.PhotoEditorActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.PostsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.post.PostViewerActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.WallpapersTabsActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import org.json.JSONException;

public class DeepLinkRouter {
    private String controller;
    private String action;
    /**
     * For PostViewer, Wallpaper, Profile and FeedPost this is the id of the item to show; for
     * Website it is a Notification id. When it is null, those cases open nothing.
     */
    private String objectId;
    private BaseActivity activity;

    public DeepLinkRouter(BaseActivity activity, String controller, String action, String objectId) {
        this.activity = activity;
        this.controller = controller;
        this.action = action;
        this.objectId = objectId;
    }

    /**
     * Controller names are compared as exact, case-sensitive strings. A name that matches no
     * branch opens nothing.
     */
    public void route() throws JSONException {
        if (controller.equals("Login")) {
            openLogin();
        } else if (controller.equals("ChatsList")) {
            openChatsList();
        } else if (controller.equals("NotificationsList")) {
            openNotificationsList();
        } else if (controller.equals("Discovery")) {
            openDiscovery();
        } else if (controller.equals("Gallery")) {
            openGallery();
        } else if (controller.equals("PhotoEditor")) {
            openPhotoEditor();
        } else if (controller.equals("PostsList")) {
            // This is skipped when the current screen is already a PostsListActivity, so opening
            // the link there does not start a second copy of the list.
            if (!(activity instanceof PostsListActivity)) {
                openPostsList();
            }
        } else if (controller.equals("PostViewer")) {
            if (objectId != null) { openPostViewer(objectId); }
        } else if (controller.equals("AppOfTheDay")) {
            openAppOfTheDay();
        } else if (controller.equals("Wallpaper")) {
            if (objectId != null) { openWallpaper(objectId); }
        } else if (controller.equals("Profile")) {
            if (objectId != null) { openProfile(objectId); }
        } else if (controller.equals("FeedPost")) {
            if (objectId != null) { openFeedPost(objectId); }
        } else if (controller.equals("Website")) {
            if (objectId != null) { openWebsite(objectId); }
        }
    }

    private void openLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Logged-in users get the tabbed chat list; everyone else gets ChatsListActivity.
     */
    private void openChatsList() {
        if (User.isLoggedIn()) {
            Intent intent = new Intent(activity, ChatsListTabsActivity.class);

            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ChatsListActivity.class);

            activity.startActivity(intent);
        }
    }

    private void openNotificationsList() {
        Intent intent = new Intent(activity, NotificationsListActivity.class);

        activity.startActivity(intent);
    }

    private void openDiscovery() {
        Intent intent = new Intent(activity, DiscoveryActivity.class);

        activity.startActivity(intent);
    }

    private void openGallery() {
        Intent intent = new Intent(activity, GalleryActivity.class);

        activity.startActivity(intent);
    }

    private void openPhotoEditor() {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);

        activity.startActivity(intent);
    }

    private void openPostsList() {
        Intent intent = new Intent(activity, PostsListActivity.class);

        activity.startActivity(intent);
    }

    private void openPostViewer(String id) {
        Intent intent = new Intent(activity, PostViewerActivity.class);

        // The id goes under "postId". The controller extra sent along with it is always
        // "PostViewer" here, because only that branch calls this method.
        intent.putExtra("postId", id);
        intent.putExtra("controller", controller);

        activity.startActivity(intent);
    }

    private void openAppOfTheDay() {
        Intent intent = new Intent(activity, AppOfTheDayActivity.class);

        activity.startActivity(intent);
    }

    private void openWallpaper(String id) {
        Intent intent = new Intent(activity, WallpapersTabsActivity.class);

        // The id goes under "wallpaperId", with controller "Wallpaper". Profile and FeedPost below
        // follow the same pattern with "userId" and "feedPostId".
        intent.putExtra("wallpaperId", id);
        intent.putExtra("controller", controller);

        activity.startActivity(intent);
    }

    private void openProfile(String id) {
        Intent intent = new Intent(activity, ProfileActivity.class);

        intent.putExtra("userId", id);
        intent.putExtra("controller", controller);

        activity.startActivity(intent);
    }

    private void openFeedPost(String id) {
        Intent intent = new Intent(activity, FeedPostActivity.class);

        intent.putExtra("feedPostId", id);
        intent.putExtra("controller", controller);

        activity.startActivity(intent);
    }

    /**
     * This runs asynchronously: the URL is opened only after the Notification fetch completes
     * without an error. On an error nothing happens and nothing is reported.
     */
    private void openWebsite(String notificationId) {
        Notification.fetchNotification(notificationId, new GetCallback<Notification>() {
            @Override
            public void done(Notification notification, ParseException e) {
                onFetched(notification, e);
            }

            // onFetched is a plain method of the anonymous callback and is reached only through
            // done.
            public void onFetched(Notification notification, ParseException e) {
                if (e == null) {
                    NotificationNavigator.openUrl(activity, notification.getUrl());
                }
            }
        });
    }
}
