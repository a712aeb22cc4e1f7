/*
 * Exercises the posts screens under Robolectric with data seeded through Backend. Covered are the
 * vertical list with its ad rows and paging, the post viewer, the horizontal pager, comments,
 * image download and share, and the images and video screens. Each test seeds users and posts,
 * builds the screen with setup, and then waits with Backend.await for the asynchronous load. Only
 * then does it click views and check their state, the result a screen sets, or the rows counted on
 * the backend. Screens reached through a static start method are launched from BaseActivityHost
 * and built from the intent the host recorded. tearDown resets the backend after each test.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static com.welriren.imagenscomfrasesdeboanoite.Backend.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.welriren.imagenscomfrasesdeboanoite.views.comments.CommentsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.login.LoginActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.ImagesActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.PostsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.horizontal.PostsListHorizontalActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.videoplayer.VideoPlayerActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.videos.VideoActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.ViewerActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.post.PostViewerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The image posts: their list, the viewers, comments, download and share, and the images and
 * video screens, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @After
    public void tearDown() {
        // Runs after every test so the posts, comments and app fields seeded here do not reach the
        // next test's lists.
        Backend.reset();
    }

    private static RecyclerView postsList(PostsListActivity screen) {
        // Looks up the posts list's RecyclerView, which every vertical-list test reads rows from.
        return (RecyclerView) screen.findViewById(R.id.activity_posts_list_recycler_view);
    }

    @Test
    public void postsListMixesInAdRowsAndLoadsTheNextPageOnScroll() throws Exception {
        Backend.hideWallPosts();
        JSONObject author = Backend.user("Sara");
        // 21 posts are created. With house ads on, the adapter is expected to hold 24 items, three
        // more than the posts, with view type 4 at position 5 and type 1 at position 4.
        for (int i = 0; i < 21; i++)
            Backend.imagePost(author);
        Backend.appFields(true, new JSONObject().put("appHouseAdNativePostListEnable", true));
        // The finally block turns the ad flag back off even when an assertion fails, so it does
        // not outlast this test.
        try {
            RecyclerView list = postsList(Robolectric.buildActivity(PostsListActivity.class).setup().get());
            assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 24 && list.getAdapter().getItemViewType(5) == 4));
            assertEquals(1, list.getAdapter().getItemViewType(4));
            assertTrue(Backend.await(() -> {
                // Each poll scrolls to the last item again, which should load the next page. The
                // count rising from 24 to 25 shows that page arrived.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() == 25;
            }));
        } finally {
            Backend.appFields(false, new JSONObject().put("appHouseAdNativePostListEnable", false));
        }
    }

    @Test
    public void theViewerLikesAndUnlikesAPostAndTellsTheListWhichRowChanged() throws Exception {
        Backend.hideWallPosts();
        Backend.logIn("Tina");
        String postId = Backend.imagePost(Backend.user("Ugo"));
        PostsListActivity screen = Robolectric.buildActivity(PostsListActivity.class).setup().get();
        RecyclerView list = postsList(screen);
        // Clicking the preview before its row is bound and given a listener would do nothing, so
        // the test waits for both.
        assertTrue(Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.content_posts_item_preview_image_view).hasOnClickListeners()));
        list.getChildAt(0).findViewById(R.id.content_posts_item_preview_image_view).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue. The viewer is then
        // built from that same intent so it gets the same extras.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostViewerActivity.class.getName(), opened.getComponent().getClassName());

        PostViewerActivity viewer = Robolectric.buildActivity(PostViewerActivity.class, opened).setup().get();
        View like = viewer.findViewById(R.id.content_viewer_like_linear_layout);
        View likeImage = viewer.findViewById(R.id.content_viewer_like_image_view);
        // The like image's tag records the state: dislike means not liked, like means liked.
        assertTrue(Backend.await(() -> "dislike".equals(likeImage.getTag())));
        JSONObject likes = new JSONObject().put("post", Backend.pointer("Post", postId));
        like.performClick();
        TextView favorites = (TextView) viewer.findViewById(R.id.content_viewer_favorites_count_text_view);
        // The tag and the favorites count of 1 must change together, and one Like row must exist
        // for the post.
        assertTrue(Backend.await(() -> "like".equals(likeImage.getTag()) && "1".equals(favorites.getText().toString())));
        assertEquals(1, Backend.count("Like", likes));
        // The viewer sets RESULT_OK with postIndex 0, the list row the post came from. The -1
        // default would show the extra was missing.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(0, shadowOf(viewer).getResultIntent().getIntExtra("postIndex", -1));

        // A second click undoes the like: the tag returns to dislike and the Like row is gone.
        like.performClick();
        assertTrue(Backend.await(() -> "dislike".equals(likeImage.getTag())));
        assertEquals(0, Backend.count("Like", likes));
    }

    @Test
    public void theViewerTakesASinglePostByIdAndThePostOfTheDayFromItsOwnRows() throws Exception {
        // androidApp returns JSON whose app and language objects are reused below as the
        // PostOfTheDay row's fields.
        JSONObject app = Backend.androidApp(false);
        String single = Backend.imagePost(Backend.user("Solo"));
        // Given a postId extra, the viewer loads that single post and shows its author, Solo.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), PostViewerActivity.class).putExtra("postId", single);
        PostViewerActivity viewer = Robolectric.buildActivity(PostViewerActivity.class, byId).setup().get();
        TextView author = (TextView) viewer.findViewById(R.id.content_viewer_author_display_name_text_view);
        assertTrue(Backend.await(() -> "Solo".equals(author.getText().toString())));

        String ofTheDay = Backend.imagePost(Backend.user("Dia"));
        // The PostOfTheDay row carries the same app and language as the current app. The viewer
        // opened with type postOfTheDay is expected to find it by them and show its author, Dia.
        Backend.create("PostOfTheDay", new JSONObject().put("post", Backend.pointer("Post", ofTheDay))
                .put("app", app.getJSONObject("app")).put("language", app.getJSONObject("language")));
        Intent postOfTheDay = new Intent(RuntimeEnvironment.getApplication(), PostViewerActivity.class).putExtra("type", "postOfTheDay");
        PostViewerActivity daily = Robolectric.buildActivity(PostViewerActivity.class, postOfTheDay).setup().get();
        TextView dailyAuthor = (TextView) daily.findViewById(R.id.content_viewer_author_display_name_text_view);
        assertTrue(Backend.await(() -> "Dia".equals(dailyAuthor.getText().toString())));
    }

    @Test
    public void horizontalListWithNoPostsStaysOpen() throws Exception {
        Backend.hideWallPosts();
        PostsListHorizontalActivity screen = Robolectric.buildActivity(PostsListHorizontalActivity.class).setup().get();
        // With no posts, await polls isFinishing and gives up with false. assertFalse thus checks
        // the screen stayed open for the whole wait.
        assertFalse(Backend.await(screen::isFinishing));
    }

    @Test
    public void horizontalListPagesThroughPostsAndShowsTheirCounters() throws Exception {
        Backend.hideWallPosts();
        JSONObject author = Backend.user("Vera");
        Backend.imagePost(author);
        // Only this second post gets a comment, so the two pages show different counters.
        String commented = Backend.imagePost(author);
        Backend.create("Comment", new JSONObject().put("post", Backend.pointer("Post", commented)).put("body", "bonita")
                .put("user", Backend.pointer("_User", author.getString("objectId"))));
        PostsListHorizontalActivity screen = Robolectric.buildActivity(PostsListHorizontalActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.content_posts_list_horizontal_post_photo_view_pager);
        TextView comments = (TextView) screen.findViewById(R.id.content_posts_list_horizontal_comments_count_text_view);
        TextView name = (TextView) screen.findViewById(R.id.content_posts_list_horizontal_author_display_name_text_view);
        assertTrue(Backend.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1));
        assertTrue(Backend.await(() -> "Vera".equals(name.getText().toString())));
        View commentsCount = screen.findViewById(R.id.content_posts_list_horizontal_comments_count_linear_layout);
        // On page 0 the comments counter is not visible. After moving the pager to item 1, it must
        // become visible and read 1, the commented post.
        assertFalse(commentsCount.getVisibility() == View.VISIBLE);
        pager.setCurrentItem(1);
        assertTrue(Backend.await(() -> commentsCount.getVisibility() == View.VISIBLE && "1".equals(comments.getText().toString())));
    }

    @Test
    public void aPostsImageIsDownloadedAndTheFirstShareSendsTheAppsLink() throws Exception {
        Backend.hideWallPosts();
        Backend.logIn("Wanda");
        Backend.imagePost(Backend.user("Xana"));
        // appSharesMin is set to 2. The share below, the first, is expected to send the app's link
        // rather than the image.
        Backend.appFields(false, new JSONObject().put("appSharesMin", 2));
        // Granting both storage permissions up front lets the download proceed without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PostsListActivity screen = Robolectric.buildActivity(PostsListActivity.class).setup().get();
        RecyclerView list = postsList(screen);
        assertTrue(Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.content_posts_item_download_relative_layout).hasOnClickListeners()));

        list.getChildAt(0).findViewById(R.id.content_posts_item_download_relative_layout).performClick();
        assertTrue(Backend.await(() -> screen.getString(R.string.successfully_downloaded).equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one file must land in the app's Pictures folder for the one download.
        assertEquals(1, screen.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles().length);

        list.getChildAt(0).findViewById(R.id.content_posts_item_share_linear_layout).performClick();
        assertTrue(Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does. Its text
        // is checked to be the app link.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://127.0.0.1:1337/app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theViewerShowsAnOwnPhotoAndReportsItsDeletion() throws Exception {
        JSONObject me = Backend.logIn("Yara");
        // The photo belongs to the logged-in user, so the viewer should offer the delete button.
        String photoId = Backend.photo(Backend.pointer("_User", me.getString("objectId")), "profile");
        BaseActivityHost host = Robolectric.buildActivity(BaseActivityHost.class).setup().get();
        // startSingleViewer needs an activity to start from. The host records the intent, which is
        // then built into the viewer.
        ViewerActivity.startSingleViewer(host, photoId);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View delete = viewer.findViewById(R.id.content_viewer_delete_relative_layout);
        assertTrue(Backend.await(() -> delete.getVisibility() == View.VISIBLE));

        delete.performClick();
        // Confirms the dialog's positive button. The viewer should then delete the photo, set
        // RESULT_OK and finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(viewer::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The Photo row must be gone from the backend, not just from the screen.
        assertEquals(0, Backend.count("Photo", new JSONObject().put("objectId", photoId)));
    }

    @Test
    public void commentsOfAPostAreListedAndAddedButAnEmptyOneIsNotSentAndAFailedOneIsKept() throws Exception {
        JSONObject me = Backend.logIn("Zeca");
        JSONObject author = Backend.user("Alba");
        String postId = Backend.imagePost(author);
        Backend.create("Comment", new JSONObject().put("post", Backend.pointer("Post", postId)).put("body", "primeiro")
                .put("type", "post").put("user", Backend.pointer("_User", author.getString("objectId"))));
        BaseActivityHost host = Robolectric.buildActivity(BaseActivityHost.class).setup().get();
        // The postIndex 3 passed here is expected back as the postIndex extra in the screen's
        // result.
        CommentsListActivity.startForPost(host, 1000, postId, 3);
        CommentsListActivity screen = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.content_message_comments_recycler_view);
        assertTrue(Backend.await(() -> shows(list, "primeiro")));

        JSONObject comments = new JSONObject().put("post", Backend.pointer("Post", postId));
        EditText body = (EditText) screen.findViewById(R.id.content_comments_list_body_edit_text);
        // A body of only spaces must not be sent. The fixed wait lets any stray save land before
        // checking that the count is still 1.
        body.setText("   ");
        screen.findViewById(R.id.content_comment_send_relative_layout).performClick();
        Backend.await(() -> false);
        assertEquals(1, Backend.count("Comment", comments));

        body.setText("que linda");
        screen.findViewById(R.id.content_comment_send_relative_layout).performClick();
        // The new comment must appear in the list and on the backend. The result carries RESULT_OK
        // and the postIndex given at start.
        assertTrue(Backend.await(() -> shows(list, "que linda")));
        assertEquals(2, Backend.count("Comment", comments));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("postIndex", -1));

        // Deleting the session row makes the stored token invalid, so the next send fails. The
        // typed text should then be left in the box and no comment saved.
        String session = Backend.find("_Session", new JSONObject().put("sessionToken", me.getString("sessionToken"))).getJSONObject(0).getString("objectId");
        Backend.call("DELETE", "classes/_Session/" + session, null);
        body.setText("sem sessao");
        screen.findViewById(R.id.content_comment_send_relative_layout).performClick();
        assertTrue(Backend.await(() -> "sem sessao".equals(body.getText().toString())));
        assertEquals(2, Backend.count("Comment", comments));
    }

    @Test
    public void commentsOfAFeedPostFollowTheTypeExtra() throws Exception {
        Backend.logIn("Bia");
        JSONObject author = Backend.user("Caio");
        String feedPostId = Backend.textPost(author, "frase");
        // The comment points at a FeedPost and has type feedPost. startForFeedPost should
        // therefore list comments by that pointer instead of by post.
        Backend.create("Comment", new JSONObject().put("feedPost", Backend.pointer("FeedPost", feedPostId)).put("body", "no feed")
                .put("type", "feedPost").put("user", Backend.pointer("_User", author.getString("objectId"))));
        BaseActivityHost host = Robolectric.buildActivity(BaseActivityHost.class).setup().get();
        CommentsListActivity.startForFeedPost(host, 1000, feedPostId, 1);
        CommentsListActivity screen = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.content_message_comments_recycler_view);
        assertTrue(Backend.await(() -> shows(list, "no feed")));
    }

    @Test
    public void aGuestOnImagesIsSentToLoginAndNothingLoads() throws Exception {
        Backend.androidApp(false);
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        // A guest sees ImagesActivity finish straight after setup, with LoginActivity as the next
        // started screen.
        assertTrue(images.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(images).getNextStartedActivity().getComponent().getClassName());
        // The condition never holds; the wait only gives any stray load time to run while the test
        // is still live.
        Backend.await(() -> false);
    }

    @Test
    public void imagesListsTheLanguagesFeedPostsAndTheVideoScreensOpen() throws Exception {
        Backend.logIn("Dani");
        String body = "imagem " + System.nanoTime();
        Backend.textPost(Backend.user("Enzo"), body);
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) images.findViewById(R.id.images_recycler_view);
        // The list is expected to include the text post just created, found by its unique body.
        assertTrue(Backend.await(() -> shows(list, body)));

        // VideoActivity is only checked to build and have a content view.
        assertTrue(Robolectric.buildActivity(VideoActivity.class).setup().get().getWindow().getDecorView().findViewById(android.R.id.content) != null);

        // The Video row holds a Parse File object whose url ends in clip.mp4. The player is
        // expected to pass that url to its VideoView.
        String videoId = Backend.create("Video", new JSONObject().put("video", new JSONObject()
                .put("__type", "File").put("name", "clip.mp4").put("url", "http://127.0.0.1:1337/parse/files/imagenscomfrases/clip.mp4")));
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoId", videoId);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.activity_video_player_video_view);
        // The player loads the video row asynchronously, so the test waits until the VideoView has
        // a URI. It also checks the screen did not finish.
        assertTrue(Backend.await(() -> shadowOf(video).getVideoURIString() != null));
        assertTrue(shadowOf(video).getVideoURIString().endsWith("clip.mp4"));
        assertFalse(player.isFinishing());
    }

    /** A plain screen of the app that opens the screens under test for a result. */
    public static class BaseActivityHost extends com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity {
    }
}
