/*
 * Drives the profile, gallery, discovery, news feed and posts list screens under Robolectric and
 * checks both what they show and the rows they leave in the backend, through the Backend test
 * helper. Each test logs in or stays a guest, seeds users or posts, builds an activity from an
 * intent, taps its views, and then asserts with Backend.await that the UI and the backend counts
 * reach the expected state. openProfile and report are shared steps: one opens a profile by object
 * id, the other fills in and confirms the latest alert dialog. Backend.reset runs after every
 * test.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static com.welriren.imagenscomfrasesdeboanoite.Backend.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.gallery.GalleryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.login.LoginActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.PostsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.ViewerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Profiles, the gallery, the make-friends screen and reports, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs after each test, whether it passed or failed; later tests count rows by exact field
     * values, so they rely on this reset between tests.
     */
    @After
    public void tearDown() {
        Backend.reset();
    }

    /**
     * Opens a profile by id: the user's objectId goes in the userId extra.
     */
    static ProfileActivity openProfile(JSONObject user) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userId", user.getString("objectId"));
        // setup() takes the activity through create, start and resume, so its loading has already
        // begun when this returns.
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    @Test
    public void profileShowsTheUserRecordsTheVisitAndFollowThenUnfollowLeavesNoFollower() throws Exception {
        JSONObject me = Backend.logIn("Gabi");
        JSONObject other = Backend.user("Heitor");
        ProfileActivity profile = openProfile(other);
        TextView follow = (TextView) profile.findViewById(R.id.content_profile_follow_text_view);
        // The title must be the shown user's name, and the label must read follow rather than
        // unfollow, since nothing links the two users yet.
        assertTrue(Backend.await(() -> "Heitor".contentEquals(profile.getTitle()) && profile.getString(R.string.follow).contentEquals(follow.getText())));
        // One match object serves both row kinds: a ProfileVisited or Follower row whose user
        // points at the viewer and whose target points at the shown profile.
        JSONObject mine = new JSONObject().put("user", Backend.pointer("_User", me.getString("objectId")))
                .put("target", Backend.pointer("_User", other.getString("objectId")));
        // Opening the profile by itself must leave exactly one visit row.
        assertTrue(Backend.await(() -> Backend.count("ProfileVisited", mine) == 1));

        // The first tap follows, so one Follower row must appear and the label must flip to
        // unfollow.
        profile.findViewById(R.id.content_profile_follow_relative_layout).performClick();
        assertTrue(Backend.await(() -> Backend.count("Follower", mine) == 1));
        assertTrue(Backend.await(() -> profile.getString(R.string.unfollow).contentEquals(follow.getText())));
        // A second tap on the same layout must remove that row, bringing the count back to 0.
        profile.findViewById(R.id.content_profile_follow_relative_layout).performClick();
        assertTrue(Backend.await(() -> Backend.count("Follower", mine) == 0));
    }

    @Test
    public void eachProfileKeepsItsOwnUserWhenOthersAreOpenedById() throws Exception {
        JSONObject me = Backend.logIn("Olga");
        JSONObject first = Backend.user("Pietro");
        JSONObject followed = Backend.user("Quirino");
        // Seeds an existing follow of Quirino, so the second screen can only show unfollow if it
        // read that from the backend.
        Backend.create("Follower", new JSONObject().put("user", Backend.pointer("_User", me.getString("objectId")))
                .put("target", Backend.pointer("_User", followed.getString("objectId"))));
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userId", first.getString("objectId"));
        // Keeps the controller rather than just the activity, so this screen can be paused while
        // the others open and resumed afterwards.
        ActivityController<ProfileActivity> firstScreen = Robolectric.buildActivity(ProfileActivity.class, byId).setup();
        assertTrue(Backend.await(() -> "Pietro".contentEquals(firstScreen.get().getTitle())));
        firstScreen.pause();

        ProfileActivity second = openProfile(followed);
        TextView follow = (TextView) second.findViewById(R.id.content_profile_follow_text_view);
        assertTrue(Backend.await(() -> "Quirino".contentEquals(second.getTitle()) && second.getString(R.string.unfollow).contentEquals(follow.getText())));
        ProfileActivity own = openProfile(me);
        // On the logged-in user's own profile, the container that holds the follow action must be
        // GONE.
        assertTrue(Backend.await(() -> own.findViewById(R.id.profile_action_container_relative_layout).getVisibility() == View.GONE));

        // After two other profiles have opened, the first screen's follow tap must still point at
        // Pietro; the Follower row counted has Pietro as its target, not Quirino or the logged-in
        // user.
        firstScreen.resume();
        firstScreen.get().findViewById(R.id.content_profile_follow_relative_layout).performClick();
        JSONObject followsFirst = new JSONObject().put("user", Backend.pointer("_User", me.getString("objectId")))
                .put("target", Backend.pointer("_User", first.getString("objectId")));
        assertTrue(Backend.await(() -> Backend.count("Follower", followsFirst) == 1));
    }

    @Test
    public void aGuestWhoFollowsIsSentToLogin() throws Exception {
        // Nobody logs in, so the profile is seen as a guest, and the follow tap must start
        // LoginActivity.
        Backend.androidApp(false);
        ProfileActivity profile = openProfile(Backend.user("Iara"));
        assertTrue(Backend.await(() -> "Iara".contentEquals(profile.getTitle())));
        profile.findViewById(R.id.content_profile_follow_relative_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryUploadsAPickedPhotoAndOpensItInTheViewer() throws Exception {
        JSONObject me = Backend.logIn("Julia");
        // The storage permissions are granted before the fab is tapped, so the pick-and-upload
        // flow is not held up waiting for a runtime grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 800x600 JPEG in the cache directory gives the upload readable image bytes;
        // Uri.fromFile below points the picker result at this file.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.fab).performClick();
        // The fab must launch ACTION_GET_CONTENT; receiveResult then hands back RESULT_OK with the
        // file Uri, as if the user had picked it.
        Intent picker = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(gallery).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The upload must leave exactly one Photo row of type profile owned by the logged-in user;
        // the grid then shows one child, whose preview opens ViewerActivity.
        JSONObject photos = new JSONObject().put("type", "profile").put("user", Backend.pointer("_User", me.getString("objectId")));
        assertTrue(Backend.await(() -> Backend.count("Photo", photos) == 1));
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.content_gallery_container_recycler_view);
        assertTrue(Backend.await(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.content_gallery_item_preview_image_view).performClick();
        assertEquals(ViewerActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoveryListsActiveUsersAndATapOpensTheProfile() throws Exception {
        Backend.logIn("Karla");
        // The System.nanoTime suffix makes the name unique, so shows() can't match a user left
        // over from another run.
        String name = "Lucas " + System.nanoTime();
        JSONObject other = Backend.user(name);
        // Edits the user row directly to enable discovery, set an age minimum and set a
        // lastActiveAt far in the future.
        Backend.call("PUT", "users/" + other.getString("objectId"), new JSONObject().put("discoveryEnable", true).put("ageRangeMin", 18)
                .put("lastActiveAt", new JSONObject().put("__type", "Date").put("iso", "2100-01-01T00:00:00.000Z")));
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) discovery.findViewById(R.id.activity_discovery_recycler_view);
        assertTrue(Backend.await(() -> shows(list, name)));
        // Taps every row that shows the name; because the name is unique, this is expected to be
        // one row.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), name))
                list.getChildAt(i).performClick();
        // The profile is built from the intent that discovery started, so it receives whatever
        // extras discovery passed.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(discovery).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> name.contentEquals(profile.getTitle())));
    }

    /**
     * Fills in and confirms the report dialog; it must be the most recent AlertDialog, so callers
     * open it just before calling this.
     */
    private static void report(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_report_body_edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aFeedPostAndAPostAreReportedWithTheirText() throws Exception {
        Backend.logIn("Mara");
        JSONObject author = Backend.user("Nico");
        // The nanoTime suffix keeps this post's text unique.
        String feedPostId = Backend.textPost(author, "denunciar " + System.nanoTime());
        NewsFeedActivity feed = Backend.openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        // The post is expected at index 1 of the feed list, so the wait asks for more than one
        // child.
        assertTrue(Backend.await(() -> list.getChildCount() > 1));
        list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_options_image_view).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the report item, rather than by
        // tapping the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.option_report));
        report("ofensivo");
        // The feed report is matched on type feedPost, the typed body and a pointer to the seeded
        // FeedPost.
        JSONObject feedReport = new JSONObject().put("type", "feedPost").put("body", "ofensivo").put("feedPost", Backend.pointer("FeedPost", feedPostId));
        assertTrue(Backend.await(() -> Backend.count("Report", feedReport) == 1));

        Backend.hideWallPosts();
        String postId = Backend.imagePost(author);
        PostsListActivity posts = Robolectric.buildActivity(PostsListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) posts.findViewById(R.id.activity_posts_list_recycler_view);
        // The wait also requires the report layout to have a click listener, so the click below is
        // not made before the row is bound.
        assertTrue(Backend.await(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.content_posts_item_report_linear_layout).hasOnClickListeners()));
        rows.getChildAt(0).findViewById(R.id.content_posts_item_report_linear_layout).performClick();
        report("spam");
        // The post report is matched on type post, the body spam and a pointer to the image Post.
        JSONObject postReport = new JSONObject().put("type", "post").put("body", "spam").put("post", Backend.pointer("Post", postId));
        assertTrue(Backend.await(() -> Backend.count("Report", postReport) == 1));
    }
}
