/*
 * Runs the app's screens under Robolectric against the live backend, seeding rows through the
 * Backend helper and checking both the UI and the stored rows. Each test builds the activity it
 * needs, usually the feed through Backend.openFeed or the launcher through Backend.launch. It then
 * acts through clicks, popup-menu listeners and dialog buttons, and polls with Backend.await
 * because loads and saves finish asynchronously. Robolectric only records started activities, so
 * each test reads the next intent from the shadow and builds that screen itself. Bodies and names
 * carry nanoTime stamps so that each test finds its own rows among those left on the shared
 * backend.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welriren.imagenscomfrasesdeboanoite.Backend.shows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.login.LoginActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feedpost.FeedPostActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feed.GlobalFeedActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.notification.NotificationsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed.FeedPostViewerActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.whatareyouthinking.WhatAreYouThinkingActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.settings.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start and the news feed, from MainActivity as the launcher opens it, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @After
    public void tearDown() {
        // Resets the backend after every test, so logins and app flags set by one test don't carry
        // into the next.
        Backend.reset();
    }

    @Test
    public void guestIsSentToLoginWhereSignUpStartsTheAppAsTheNewUser() throws Exception {
        Backend.androidApp(false);
        NewsFeedActivity feed = Backend.openFeed();
        // No one is logged in here, so tapping publish-text must lead to the login screen instead
        // of the composer.
        feed.findViewById(R.id.fab_publish_text).performClick();
        Intent login = shadowOf(feed).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.activity_login_sign_up_button).performClick();
        // A sign-up with empty fields is refused with this toast, and no current user exists
        // afterwards.
        assertEquals(screen.getString(R.string.login_fill_email_and_password), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());

        String email = "carla" + System.nanoTime() + "@example.com";
        ((EditText) screen.findViewById(R.id.activity_login_email_edit_text)).setText(email);
        ((EditText) screen.findViewById(R.id.activity_login_password_edit_text)).setText("secret");
        screen.findViewById(R.id.activity_login_sign_up_button).performClick();

        // Sign-up finishes asynchronously, and the login screen only closes once it has succeeded;
        // it then hands off to MainActivity.
        assertTrue(Backend.await(screen::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, User.getCurrentUser().getEmail());
        JSONObject row = Backend.call("GET", "users/" + User.getCurrentUser().getObjectId(), null);
        // The new user's stored row must point to the same language as the app record.
        assertEquals(Backend.androidApp(false).getJSONObject("language").getString("objectId"), row.getJSONObject("language").getString("objectId"));
    }

    @Test
    public void publishedTextPostComesFirstInTheFeedAndAnEmptyOneIsNotSent() throws Exception {
        Backend.androidApp(false);
        Backend.logIn("Dora");
        Backend.textPost(Backend.user("Eva"), "older post");
        WhatAreYouThinkingActivity compose = Robolectric.buildActivity(WhatAreYouThinkingActivity.class).setup().get();
        compose.findViewById(R.id.activity_what_are_you_thinking_publish_button).performClick();
        // With an empty body, the publish tap must leave the composer open.
        assertFalse(compose.isFinishing());

        String body = "Minha frase " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.activity_what_are_you_thinking_body_edit_text)).setText(body);
        compose.findViewById(R.id.activity_what_are_you_thinking_publish_button).performClick();
        assertTrue(Backend.await(compose::isFinishing));
        // The composer closes with RESULT_OK after a successful publish.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(compose).getResultCode());

        NewsFeedActivity feed = Backend.openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        // In these tests child 1 is the first post row, so the new body must sit there, ahead of
        // the "older post" seeded above.
        assertTrue(Backend.await(() -> list.getChildCount() > 1 && shows(list.getChildAt(1), body)));
    }

    @Test
    public void likeAndUnlikeOfAPostPersist() throws Exception {
        Backend.androidApp(false);
        Backend.logIn("Fabi");
        String postId = Backend.textPost(Backend.user("Gil"), "post to like " + System.nanoTime());
        NewsFeedActivity feed = Backend.openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() > 1));
        View likeButton = list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_like_button_linear_layout);
        // Waiting for the "dislike" tag makes sure the row has bound its like state before the
        // click.
        assertTrue(Backend.await(() -> "dislike".equals(likeButton.getTag())));
        // Like rows are counted by their feedPost pointer, so only likes of this one post are
        // counted.
        JSONObject where = new JSONObject().put("feedPost", Backend.pointer("FeedPost", postId));

        likeButton.performClick();
        assertTrue(Backend.await(() -> Backend.count("Like", where) == 1));
        // The view is looked up again, so the second click goes to whatever view child 1 holds
        // after the first click.
        View again = list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_like_button_linear_layout);
        again.performClick();
        assertTrue(Backend.await(() -> Backend.count("Like", where) == 0));
    }

    @Test
    public void sharedPostShowsInTheFeedAndItsOwnerDeletesTheShare() throws Exception {
        Backend.androidApp(false);
        JSONObject me = Backend.logIn("Hana");
        String postId = Backend.textPost(Backend.user("Ivo"), "post to share " + System.nanoTime());
        NewsFeedActivity feed = Backend.openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() > 1));
        list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_share_button_linear_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric doesn't display the popup for tapping, so the menu item is fed straight to
        // its click listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.option_share_on_my_profile));
        // A share is stored as a FeedPost row with action "share" and a feedPostParent pointer to
        // the original post.
        JSONObject shares = new JSONObject().put("action", "share").put("feedPostParent", Backend.pointer("FeedPost", postId));
        assertTrue(Backend.await(() -> Backend.count("FeedPost", shares) == 1));

        // After the reload, the share is the newest post and appears at child 1, where its owner
        // gets the options icon.
        feed.reloadFeed();
        assertTrue(Backend.await(() -> list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_share_options_image_view).getVisibility() == View.VISIBLE));
        list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_share_options_image_view).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.option_delete));
        // Deleting asks for confirmation, and the positive button is what removes the share row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> Backend.count("FeedPost", shares) == 0));
    }

    @Test
    public void theUserIsOnlineWhileTheAppIsInFrontAndOfflineInTheBackground() throws Exception {
        Backend.androidApp(false);
        JSONObject me = Backend.logIn("Lia");
        // The feed is built from the intent that MainActivity starts, so the launch path runs just
        // as it does from the launcher.
        ActivityController<NewsFeedActivity> controller = Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(Backend.launch()).getNextStartedActivity()).setup();
        // "$exists" is a Parse query operator, so this row must be online and must also carry a
        // lastActiveAt value.
        JSONObject online = new JSONObject().put("objectId", me.getString("objectId")).put("online", true).put("lastActiveAt", new JSONObject().put("$exists", true));
        assertTrue(Backend.await(() -> Backend.count("_User", online) == 1));
        // Pause followed by stop puts the app in the background, and the user's row must then show
        // online as false.
        controller.pause().stop();
        JSONObject offline = new JSONObject().put("objectId", me.getString("objectId")).put("online", false);
        assertTrue(Backend.await(() -> Backend.count("_User", offline) == 1));
    }

    @Test
    public void aNewerPostRaisesTheFreshPostsBarOnResumeAndAPullLoadsIt() throws Exception {
        Backend.logIn("Olga");
        Backend.textPost(Backend.user("Pia"), "seen " + System.nanoTime());
        ActivityController<NewsFeedActivity> controller = Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(Backend.launch()).getNextStartedActivity()).setup();
        NewsFeedActivity feed = controller.get();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() > 1));
        View fresh = feed.findViewById(R.id.content_news_feed_fresh_posts_relative_layout);
        // Before any newer post exists, the fresh-posts bar must not be visible.
        assertFalse(fresh.getVisibility() == View.VISIBLE);

        String body = "newer " + System.nanoTime();
        Backend.textPost(Backend.user("Rui"), body);
        // The pause and resume cycle is what lets the feed notice the post added after it loaded.
        controller.pause().resume();
        assertTrue(Backend.await(() -> fresh.getVisibility() == View.VISIBLE));
        // After the pull, the new body must be first, the bar must be INVISIBLE rather than GONE,
        // and the spinner must have stopped.
        feed.swipeRefreshLayout.pull();
        assertTrue(Backend.await(() -> shows(list.getChildAt(1), body)));
        assertEquals(View.INVISIBLE, fresh.getVisibility());
        assertFalse(feed.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void photoPickedFromTheFabIsCompressedUploadedAndPublished() throws Exception {
        Backend.androidApp(false);
        JSONObject me = Backend.logIn("Joana");
        // Storage permissions are granted before the tap, so the photo flow doesn't stop at a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 640x480 JPEG is written so that the app has actual image data to compress and
            // upload.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NewsFeedActivity feed = Backend.openFeed();
        feed.findViewById(R.id.fab_publish_photo).performClick();
        Intent picker = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult hands the picked file's URI back to the feed, as if the picker had
        // returned it.
        shadowOf(feed).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        JSONObject photoPosts = new JSONObject().put("type", "photo").put("user", Backend.pointer("_User", me.getString("objectId")));
        // The upload counts as done once exactly one photo FeedPost by this user exists.
        assertTrue(Backend.await(() -> Backend.count("FeedPost", photoPosts) == 1));
    }

    @Test
    public void feedPostOpensByIdAndTheViewerPagesThroughTheFeed() throws Exception {
        JSONObject author = Backend.user("Lia");
        String first = "first " + System.nanoTime();
        String firstId = Backend.textPost(author, first);
        String second = "second " + System.nanoTime();
        Backend.textPost(author, second);

        // "feedPostId" is the extra the single-post screen uses to load one post.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), FeedPostActivity.class).putExtra("feedPostId", firstId);
        FeedPostActivity single = Robolectric.buildActivity(FeedPostActivity.class, byId).setup().get();
        View card = single.findViewById(R.id.activity_feed_post_recycler_view);
        assertTrue(Backend.await(() -> shows(card, first)));

        NewsFeedActivity feed = Backend.openFeed();
        // The viewer is started through its own helper, and the intent it puts on the feed's
        // started queue is built into the screen below.
        FeedPostViewerActivity.startForResult(feed, 7, firstId, 0, 1);
        FeedPostViewerActivity viewer = Robolectric.buildActivity(FeedPostViewerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.activity_feed_post_viewer_view_pager);
        assertTrue(Backend.await(() -> shows(pager, first)));
        // "second" was seeded after "first", so in a newest-first feed it is one page back from
        // "first".
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertTrue(Backend.await(() -> shows(pager, second)));
        for (int i = 0; i < pager.getChildCount(); i++)
            if (shows(pager.getChildAt(i), second))
                pager.getChildAt(i).findViewById(R.id.fragment_viewer_post_photo_body_textView).performClick();
        assertTrue(viewer.isFinishing());

        // The same start as above, but with 100000 in the last argument instead of 1.
        FeedPostViewerActivity.startForResult(feed, 7, firstId, 0, 100000);
        FeedPostViewerActivity pastTheEnd = Robolectric.buildActivity(FeedPostViewerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // The wait runs out without the viewer finishing, so this start leaves the viewer open.
        assertFalse(Backend.await(pastTheEnd::isFinishing));
    }

    @Test
    public void aFeedPostThatCannotBeLoadedShowsNothing() throws Exception {
        Backend.androidApp(false);
        // "missing" matches no post id, so the load fails.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), FeedPostActivity.class).putExtra("feedPostId", "missing");
        FeedPostActivity single = Robolectric.buildActivity(FeedPostActivity.class, byId).setup().get();
        View progress = single.findViewById(R.id.progress_bar);
        // The progress bar becoming GONE marks the end of the load, and after it the list must
        // hold no rows.
        assertTrue(Backend.await(() -> progress.getVisibility() == View.GONE));
        assertEquals(0, ((RecyclerView) single.findViewById(R.id.activity_feed_post_recycler_view)).getChildCount());
    }

    @Test
    public void pagingStopsAtTheLastPageWithTheFollowMoreRow() throws Exception {
        Backend.textPost(Backend.user("Mia"), "paged " + System.nanoTime());
        NewsFeedActivity feed = Backend.openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() > 0));
        // Each attempt scrolls to the current last row, which can load another page, until the
        // follow-more-people row shows at the end.
        assertTrue(Backend.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.findViewById(R.id.content_news_feed_item_follow_more_people_button) != null;
        }));
        // Scrolling to the end once more and letting the wait run out must add no rows, so no page
        // is requested after the last one.
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        Backend.await(() -> false);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void appBarCountsUnseenNotificationsAndOpensThemAndTheOnlineBarCountsUsers() throws Exception {
        JSONObject me = Backend.logIn("Nina");
        // A newFollower notification is created for this user before the feed opens, so the
        // app-bar badge should read exactly 1.
        Backend.create("Notification", new JSONObject().put("type", "newFollower")
                .put("target", Backend.pointer("_User", me.getString("objectId"))));
        NewsFeedActivity feed = Backend.openFeed();
        TextView count = (TextView) feed.findViewById(R.id.app_bar_item_notifications_total_notifications_text_view);
        assertTrue(Backend.await(() -> "1".equals(count.getText().toString())));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.app_bar_item_notifications_total_notifications_relative_layout).getVisibility());

        feed.findViewById(R.id.app_bar_item_notifications_relative_layout).performClick();
        assertEquals(NotificationsListActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        TextView online = (TextView) feed.findViewById(R.id.users_online_count_text_view);
        // The online-users text only has to be filled in, because its number depends on whatever
        // users the backend holds.
        assertTrue(Backend.await(() -> online.getText().length() > 0));
    }

    @Test
    public void backOnTheFeedAsksBeforeLeavingAndExitFinishes() throws Exception {
        Backend.androidApp(false);
        NewsFeedActivity feed = Backend.openFeed();
        // Back on the feed doesn't finish the screen at once; it first shows the exit question.
        feed.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feed.getString(R.string.exit_question), shadowOf(dialog).getMessage().toString());
        assertFalse(feed.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(feed::isFinishing));
    }

    @Test
    public void theDrawerOpenedOnLaunchListsTheScreensAndItsSettingsEntryOpensSettings() throws Exception {
        Backend.androidApp(false);
        NewsFeedActivity feed = Backend.openFeed();
        View menu = feed.findViewById(R.id.drawer_menu_settings);
        // Waiting for isShown covers the drawer opening by itself on launch.
        assertTrue(Backend.await(menu::isShown));
        // Each label must appear somewhere inside the drawer layout.
        for (int label : new int[]{R.string.drawer_news_feed, R.string.title_activity_global_feed, R.string.drawer_images, R.string.title_activity_posts, R.string.drawer_posts_horizontal,
                R.string.wallpapers, R.string.drawer_gallery, R.string.drawer_photo_editor, R.string.drawer_settings})
            assertTrue(shows(feed.findViewById(R.id.drawer_layout), feed.getString(label)));
        menu.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // Choosing Settings also closes the drawer, which hides the entry.
        assertFalse(menu.isShown());
    }

    @Test
    public void theDrawersGlobalFeedShowsOtherUsersPhotoPostsOfTheLanguageOnly() throws Exception {
        Backend.androidApp(false);
        Backend.logIn("Rui");
        String stamp = String.valueOf(System.nanoTime());
        JSONObject photographer = Backend.user("Foto " + stamp);
        // One photo post by the photographer, who keeps the default language.
        Backend.photo(Backend.pointer("_User", photographer.getString("objectId")), "feedPost");
        Backend.textPost(Backend.user("Texto " + stamp), "só texto");
        JSONObject foreigner = Backend.user("Estrangeiro " + stamp);
        JSONArray found = Backend.find("Language", new JSONObject().put("code", "es"));
        // An existing "es" Language row is reused if there is one, or else created; the foreigner
        // is then moved to it.
        String spanish = found.length() > 0 ? found.getJSONObject(0).getString("objectId") : Backend.create("Language", new JSONObject().put("code", "es").put("name", "Español"));
        Backend.call("PUT", "users/" + foreigner.getString("objectId"), new JSONObject().put("language", Backend.pointer("Language", spanish)));
        Backend.photo(Backend.pointer("_User", foreigner.getString("objectId")), "feedPost");
        JSONObject photos = new JSONObject().put("type", "photo").put("user", new JSONObject().put("$in", new JSONArray()
                .put(Backend.pointer("_User", photographer.getString("objectId"))).put(Backend.pointer("_User", foreigner.getString("objectId")))));
        // Both photo posts must exist before the global feed opens, so a missing name below can't
        // be put down to timing.
        assertTrue(Backend.await(() -> Backend.count("FeedPost", photos) == 2));

        NewsFeedActivity feed = Backend.openFeed();
        feed.findViewById(R.id.drawer_menu_global_feed).performClick();
        Intent toGlobal = shadowOf(feed).getNextStartedActivity();
        assertEquals(GlobalFeedActivity.class.getName(), toGlobal.getComponent().getClassName());
        GlobalFeedActivity global = Robolectric.buildActivity(GlobalFeedActivity.class, toGlobal).setup().get();
        View list = global.findViewById(R.id.fragment_news_feed_recycler_view);
        // Only the photographer may show; the text-only author and the user in the other language
        // must be filtered out.
        assertTrue(Backend.await(() -> shows(list, "Foto " + stamp)));
        assertFalse(shows(list, "Texto " + stamp));
        assertFalse(shows(list, "Estrangeiro " + stamp));
    }

    /** Sets the app record's flags on the backend and has the app fetch it again. */
    private static void appFlags(boolean on) throws Exception {
        // With on true, rateShowIn lists "newsFeed" and the banner flag is set; with on false,
        // rateShowIn is empty and the banner is turned off. rateNumberOfAccess stays 1 in both
        // cases.
        Backend.appFields(on, new JSONObject()
                .put("rateShowIn", new org.json.JSONArray(on ? "[\"newsFeed\"]" : "[]")).put("rateNumberOfAccess", 1)
                .put("appNewsFeedBannerEnable", on));
    }

    @Test
    public void promoDialogAndBannerFollowTheAppsFlags() throws Exception {
        appFlags(true);
        try {
            NewsFeedActivity feed = Backend.openFeed();
            LinearLayout banner = (LinearLayout) feed.findViewById(R.id.banner);
            // The banner counts as shown once it holds "Frases do Dia" and has been given a
            // non-zero height.
            assertTrue(Backend.await(() -> shows(banner, "Frases do Dia") && banner.getLayoutParams().height > 0));
            AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(feed.getString(R.string.promo_rate_question), shadowOf(promo).getMessage().toString());
        } finally {
            // Restoring the flags in finally turns them off again even if an assertion above
            // fails.
            appFlags(false);
        }
        NewsFeedActivity feed = Backend.openFeed();
        // The condition never holds, so the wait runs out in full and gives the feed time to add a
        // banner if it were going to.
        Backend.await(() -> false);
        assertEquals(0, ((LinearLayout) feed.findViewById(R.id.banner)).getChildCount());
    }

    @Test
    public void launcherOpensTheFeedWithTheBackendsPosts() throws Exception {
        String body = "Boa noite " + System.nanoTime();
        Backend.textPost(Backend.user("Ana"), body);

        // launch returns MainActivity, which starts the feed; building the feed from that intent
        // tests the real launch path.
        Activity main = Backend.launch();
        assertEquals(MainActivity.class, main.getClass());
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<NewsFeedActivity> controller = Robolectric.buildActivity(NewsFeedActivity.class, next).setup();
        final NewsFeedActivity feed = controller.get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);

        assertTrue(Backend.await(() -> shows(list, body)));
    }
}
