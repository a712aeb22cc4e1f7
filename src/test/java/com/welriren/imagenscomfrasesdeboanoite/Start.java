package com.welriren.imagenscomfrasesdeboanoite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: makes sure the backend knows the app (its AndroidApp row), launches the
 * app from the launch intent that the package manager resolves from the manifest, follows it to
 * the news feed and prints the texts that the feed shows once the backend has answered. Not one
 * of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Walks depth-first, so texts print in view order. Children of a hidden group are still
     * visited, but they print nothing, because isShown also checks ancestors.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void launch() throws Exception {
        Backend.androidApp(false);
        final NewsFeedActivity feed = Backend.openFeed();
        final ViewGroup list = (ViewGroup) feed.findViewById(R.id.content_news_feed_items_recycler_view);
        // The result is not checked, so a feed still empty after the wait runs on and prints "no
        // posts yet".
        Backend.await(() -> list.getChildCount() > 0);
        System.out.println("The news feed shows:" + (list.getChildCount() == 0 ? " no posts yet" : ""));
        print(list);
        ParseTestReset.reset();
    }
}
