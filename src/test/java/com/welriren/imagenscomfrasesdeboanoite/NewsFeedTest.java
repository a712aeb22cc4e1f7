package com.welriren.imagenscomfrasesdeboanoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.login.LoginActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.whatareyouthinking.WhatAreYouThinkingActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the news feed, from MainActivity as the launcher opens it, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @After
    public void tearDown() {
        ParseUser.logOut();
        ParseTestReset.reset();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static NewsFeedActivity openFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static JSONObject logIn(String displayName) throws Exception {
        JSONObject user = Backend.user(displayName);
        ParseUser.become(user.getString("sessionToken"));
        return user;
    }

    @Test
    public void guestIsSentToLoginWhereSignUpStartsTheAppAsTheNewUser() throws Exception {
        Backend.androidApp(false);
        NewsFeedActivity feed = openFeed();
        feed.findViewById(R.id.fab_publish_text).performClick();
        Intent login = shadowOf(feed).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.activity_login_sign_up_button).performClick();
        assertEquals(screen.getString(R.string.login_fill_email_and_password), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());

        String email = "carla" + System.nanoTime() + "@example.com";
        ((EditText) screen.findViewById(R.id.activity_login_email_edit_text)).setText(email);
        ((EditText) screen.findViewById(R.id.activity_login_password_edit_text)).setText("secret");
        screen.findViewById(R.id.activity_login_sign_up_button).performClick();

        assertTrue(Backend.await(screen::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, User.getCurrentUser().getEmail());
        JSONObject row = Backend.call("GET", "users/" + User.getCurrentUser().getObjectId(), null);
        assertEquals(Backend.androidApp(false).getJSONObject("language").getString("objectId"), row.getJSONObject("language").getString("objectId"));
    }

    @Test
    public void publishedTextPostComesFirstInTheFeedAndAnEmptyOneIsNotSent() throws Exception {
        Backend.androidApp(false);
        logIn("Dora");
        Backend.textPost(Backend.user("Eva"), "older post");
        WhatAreYouThinkingActivity compose = Robolectric.buildActivity(WhatAreYouThinkingActivity.class).setup().get();
        compose.findViewById(R.id.activity_what_are_you_thinking_publish_button).performClick();
        assertFalse(compose.isFinishing());

        String body = "Minha frase " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.activity_what_are_you_thinking_body_edit_text)).setText(body);
        compose.findViewById(R.id.activity_what_are_you_thinking_publish_button).performClick();
        assertTrue(Backend.await(compose::isFinishing));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(compose).getResultCode());

        NewsFeedActivity feed = openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() > 1 && shows(list.getChildAt(1), body)));
    }

    @Test
    public void likeAndUnlikeOfAPostPersist() throws Exception {
        Backend.androidApp(false);
        logIn("Fabi");
        String postId = Backend.textPost(Backend.user("Gil"), "post to like " + System.nanoTime());
        NewsFeedActivity feed = openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() > 1));
        View likeButton = list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_like_button_linear_layout);
        assertTrue(Backend.await(() -> "dislike".equals(likeButton.getTag())));
        JSONObject where = new JSONObject().put("feedPost", Backend.pointer("FeedPost", postId));

        likeButton.performClick();
        assertTrue(Backend.await(() -> count("Like", where) == 1));
        View again = list.getChildAt(1).findViewById(R.id.content_profile_feed_photo_item_like_button_linear_layout);
        again.performClick();
        assertTrue(Backend.await(() -> count("Like", where) == 0));
    }

    private static int count(String className, JSONObject where) {
        try {
            return Backend.find(className, where).length();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void launcherOpensTheFeedWithTheBackendsPosts() throws Exception {
        String body = "Boa noite " + System.nanoTime();
        Backend.textPost(Backend.user("Ana"), body);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<NewsFeedActivity> controller = Robolectric.buildActivity(NewsFeedActivity.class, next).setup();
        final NewsFeedActivity feed = controller.get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.content_news_feed_items_recycler_view);

        assertTrue(Backend.await(() -> shows(list, body)));
    }
}
