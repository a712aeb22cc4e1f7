/*
 * Drives the model classes and one cloud function against the backend in a single test: a user
 * signs up, the app record is fetched, an email profile is created for the app's language, a text
 * post is saved, and the feed query must return that post first with its author's display name.
 * Results arrive through callbacks, so each one is caught in an AtomicReference and polled with
 * Backend.await before it is used. tearDown resets the backend after each test.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The models and cloud functions through the real Application against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @After
    public void tearDown() {
        // Runs after every test so that records and session state from one test don't leak into
        // the next.
        Backend.reset();
    }

    @Test
    public void signedUpUsersTextPostIsSavedAndFoundByTheFeedQuery() throws Exception {
        Backend.androidApp(false);
        User user = new User();
        // The nanoTime suffix keeps the username unique across runs against the same backend, so
        // signUp doesn't fail on a name that is already taken.
        String name = "bia" + System.nanoTime();
        user.setUsername(name);
        user.setPassword("secret");
        user.setDisplayName("Bia");
        // A Parse signUp also makes this user the current one, which is why the profile's userId
        // below can be compared with this user's objectId.
        user.signUp();

        final AtomicReference<AndroidApp> app = new AtomicReference<>();
        Application.fetchAndroidApp((found, e) -> app.set(found));
        // The callback fires later, and app stays null until it does; the next line dereferences
        // app, so this wait must come first.
        Backend.await(() -> app.get() != null);
        final AtomicReference<HashMap<String, String>> profile = new AtomicReference<>();
        CloudFunctions.createEmailProfile(app.get().getLanguage().getObjectId(), new FunctionCallback<HashMap<String, String>>() {
            @Override
            public void done(HashMap<String, String> result, ParseException e) {
                profile.set(result);
            }
        });
        Backend.await(() -> profile.get() != null);
        assertEquals(user.getObjectId(), profile.get().get("userId"));

        String body = "Frase " + System.nanoTime();
        FeedPost post = new FeedPost();
        post.initTextPost(body);
        // The post is saved synchronously before the query runs, so it is the newest post when
        // index 0 is read.
        post.save();

        final AtomicReference<List<FeedPost>> found = new AtomicReference<>();
        FeedPost.findFeedPosts(app.get(), 0, new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> posts, ParseException e) {
                assertNull(e);
                found.set(posts);
            }
        });
        assertTrue(Backend.await(() -> found.get() != null));
        // Index 0 relies on the feed query listing the newest post first, and the timestamped body
        // proves it is this test's post.
        assertEquals(body, found.get().get(0).getBody());
        assertEquals("Bia", found.get().get(0).getUser().getDisplayName());
    }
}
