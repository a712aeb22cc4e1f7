package com.welriren.imagenscomfrasesdeboanoite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
