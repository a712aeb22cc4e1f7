/*
 * Reads notification records that point to a user and a post or feed post, and loads one by id.
 * getTypes returns eight type names in a new list on each call; setSeen stages the seen flag for a
 * later save by the caller.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ParseClassName("Notification")
public class Notification extends ParseObject {
    // Getters

    public Post getPost() {
        return (Post) getParseObject("post");

    }

    public FeedPost getFeedPost() {
        return (FeedPost) getParseObject("feedPost");

    }

    public User getUser() {
        return (User) getParseUser("user");

    }

    public String getType() {
        return getString("type");

    }

    public String getUrl() {
        return getString("url");

    }

    // Setters

    public void setSeen(boolean seen) {
        put("seen", seen);

    }

    // Methods

    public static List<String> getTypes() {
        List<String> types = new ArrayList<String>();

        types.add("postLike");
        types.add("profileVisited");
        types.add("postComment");
        types.add("followerNewFeedPost");
        types.add("newFollower");
        types.add("feedPostComment");
        types.add("feedPostLike");
        types.add("feedPostShare");

        return types;
    }

    // Queries

    public static void fetchNotification(final String objectId, final GetCallback<Notification> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("objectId", objectId);

        ParseQuery<Notification> query = ParseQuery.getQuery("Notification");

        // Errors from the lookup, including an unknown id, reach the callback unchanged with a
        // null notification.
        query.getInBackground(objectId, new GetCallback<Notification>() {
            @Override
            public void done(Notification item, ParseException e) {
                handleResult(item, e);
            }

            private void handleResult(Notification item, ParseException e) {
                callback.done(item, e);

            }
        });
    }

    /**
     * Callback shape for list results, taking a notification list and an error as FindCallback
     * does.
     */
    public interface NotificationsCallback {
        void done(List<Notification> items, ParseException e);

    }
}
