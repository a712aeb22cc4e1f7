/*
 * Parse-backed model for post-of-the-day records, with two queries limited to the current app and
 * language. Both finders first resolve the AndroidApp through Application.getAndroidApp. They then
 * build a query filtered on that app and language, newest first by createdAt, with the linked post
 * and the post's photo included so callers can read them without another fetch. If the app lookup
 * fails, its error goes straight to the caller's callback with a null result, so callers handle
 * one error path.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("PostOfTheDay")
public class PostOfTheDay extends ParseObject {

    /**
     * Returns the linked post cast to Post; its fields are filled only when the query included it,
     * as both finders here do.
     */
    public Post getPost() {
        return (Post) getParseObject("post");
    }

    public static void fetchLatest(final GetCallback<PostOfTheDay> callback) {
        Application.getAndroidApp(new GetCallback<AndroidApp>() {

            @Override
            public void done(AndroidApp androidApp, ParseException e) {
                // The query filters on the app and language, so it is built only after the lookup
                // succeeded.
                if(e == null) {
                    ParseQuery<PostOfTheDay> query = ParseQuery.getQuery(PostOfTheDay.class);
                    // Descending createdAt puts the newest record first, so getFirstInBackground
                    // below yields the latest one.
                    query.orderByDescending("createdAt");
                    query.whereEqualTo("app", androidApp.getApp());
                    query.whereEqualTo("language", androidApp.getLanguage());
                    query.include("post");
                    query.include("post.photo");
                    query.getFirstInBackground(new GetCallback<PostOfTheDay>() {
                        @Override
                        public void done(PostOfTheDay postOfTheDay, ParseException e) {
                            // Forwards the Parse result and error unchanged to the caller.
                            callback.done(postOfTheDay, e);
                        }
                    });
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    public static void fetchPage(final int page, final FindCallback<PostOfTheDay> callback) {
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp androidApp, ParseException e) {
                if (e == null) {
                    ParseQuery<PostOfTheDay> query = ParseQuery.getQuery(PostOfTheDay.class);
                    query.orderByDescending("createdAt");
                    query.whereEqualTo("app", androidApp.getApp());
                    query.whereEqualTo("language", androidApp.getLanguage());
                    query.include("post");
                    query.include("post.photo");
                    // Pages are zero-based with a fixed size of 20: page 0 skips nothing, and page
                    // 2 skips 40 and returns rows 41 to 60.
                    query.setSkip(page * 20);
                    query.setLimit(20);
                    query.findInBackground(new FindCallback<PostOfTheDay>() {
                        @Override
                        public void done(List<PostOfTheDay> objects, ParseException e) {
                            callback.done(objects, e);
                        }
                    });
                } else {
                    callback.done(null, e);
                }
            }
        });
    }
}
