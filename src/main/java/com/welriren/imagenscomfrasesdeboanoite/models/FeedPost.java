/*
 * Maps the server's FeedPost records to typed field accessors and wraps the SDK's background
 * queries for feed pages, single posts, comments and linked photos or users. Getters read fields
 * from the object's local data, so related objects (photo, user, post, parent) carry data only
 * when a query included them or a fetch filled them in; includeFeedPostKeys lists those includes,
 * and both post queries apply it. Each asynchronous method passes its result and error straight to
 * the caller's callback. When a needed reference is missing, the callback runs at once on the
 * calling thread with an error and no request is made.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("FeedPost")
public class FeedPost extends ParseObject {
    // Getters

    public String getType() {
        return getString("type");
    }

    public String getBody() {
        return getString("body");
    }

    /**
     * Counters come from stored fields; getInt yields 0 when a field is absent, so a post with no
     * recorded likes reads as 0.
     */
    public int getLikesCount() {
        return getInt("likesCount");
    }

    public int getCommentsCount() {
        return getInt("commentsCount");
    }

    public int getSharesCount() {
        return getInt("sharesCount");
    }

    /**
     * Returns the pointer as stored; its fields hold data only when the query included "photo" (as
     * includeFeedPostKeys does) or after fetchPhoto.
     */
    public Photo getPhoto() {
        return (Photo) getParseObject("photo");
    }

    public User getUser() {
        return (User) getParseUser("user");
    }

    public String getAction() {
        return getString("action");
    }

    public Post getPost() {
        return (Post) getParseObject("post");
    }

    /**
     * Feed queries through includeFeedPostKeys also bring the parent's photo, post, user and that
     * user's profile photo.
     */
    public FeedPost getFeedPostParent() {
        return (FeedPost) getParseObject("feedPostParent");
    }

    public boolean isHidden() {
        return getBoolean("hidden");
    }

    // Setters

    public void setType(String type) {
        put("type", type);
    }

    public void setBody(String body) {
        put("body", body);
    }

    public void setHidden(boolean hidden) {
        put("hidden", hidden);
    }

    public void setDeleted(boolean deleted) {
        put("deleted", deleted);
    }

    public void setUser(User user) {
        put("user", user);
    }

    // Initializers

    public void initTextPost(String body) {
        // Prepares an unsaved post: "text" is one of the getFeedKeys values that findFeedPosts
        // filters on, anyone can read it, and the current user becomes its owner; saving is left
        // to the caller.
        setType("text");
        setBody(body);
        setACL(User.publicReadAcl());
        setUser(User.getCurrentUser());
    }

    // Methods

    public static List<String> getFeedKeys() {
        // Types accepted by findFeedPosts through whereContainedIn; a new list is built on each
        // call, so callers may change it without affecting later calls.
        List<String> keys = new ArrayList<String>();
        keys.add("profilePhoto");
        keys.add("photo");
        keys.add("text");
        keys.add("systemPost");
        keys.add("action");

        return keys;
    }

    public static List<String> getPhotoKeys() {
        List<String> keys = new ArrayList<String>();
        keys.add("photo");

        return keys;
    }

    public static List<String> getSystemPostKeys() {
        List<String> keys = new ArrayList<String>();
        keys.add("systemPost");

        return keys;
    }

    public static List<String> getTypeFilters() {
        List<String> filters = new ArrayList<String>();
        filters.add("none");
        filters.add("share");

        return filters;
    }

    public void fetchPhoto(final GetCallback<Photo> callback) {
        Photo ph = (Photo) getParseObject("photo");

        // With no photo pointer the callback runs synchronously with error code 1001 and a null
        // photo.
        if (ph == null) {
            callback.done(null, new ParseException(1001, "Object id null"));

        } else {
            // fetchIfNeeded skips the network when the photo already holds data, for example when
            // the feed query included "photo".
            ph.fetchIfNeededInBackground(new GetCallback<Photo>() {
                @Override
                public void done(Photo item, ParseException e) {
                    handleResult(item, e);
                }

                private void handleResult(Photo item, ParseException e) {
                    callback.done(item, e);

                }
            });
        }
    }

    public void fetchUser(final GetCallback<User> callback) {
        User us = (User) getParseUser("user");

        // Same synchronous error path as fetchPhoto when no user pointer is stored.
        if (us == null) {
            callback.done(null, new ParseException(1001, "Object id null"));

        } else {
            us.fetchIfNeededInBackground(new GetCallback<User>() {
                @Override
                public void done(User item, ParseException e) {
                    handleResult(item, e);
                }

                private void handleResult(User item, ParseException e) {
                    callback.done(item, e);

                }
            });
        }
    }

    public void fetchComments(int page, final FindCallback<Comment> callback) {
        ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);

        query.whereEqualTo("type", "feedPost");
        // A not-equal constraint also matches comments whose hidden field was never set, so only
        // comments explicitly hidden are dropped.
        query.whereNotEqualTo("hidden", true);
        query.orderByDescending("createdAt");
        query.whereEqualTo("feedPost", this);

        // Pages hold 20 comments, newest first: page 0 skips 0, page 2 skips 40 and returns
        // comments 41 to 60.
        query.setLimit(20);
        query.setSkip(page * 20);
        // Includes each comment's author and the author's profile photo so they arrive filled in
        // with the page.
        query.include("user");
        query.include("user.profilePhoto");

        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> items, ParseException e) {
                callback.done(items, e);
            }
        });
    }

    // Queries

    public static void fetchFeedPost(String objectId, final GetCallback<FeedPost> callback) {
        ParseQuery<FeedPost> query = ParseQuery.getQuery(FeedPost.class);

        // With this constraint a hidden post comes back as an error instead of the object, even
        // when the id exists.
        query.whereNotEqualTo("hidden", true);

        includeFeedPostKeys(query);

        query.getInBackground(objectId, new GetCallback<FeedPost>() {
            @Override
            public void done(FeedPost item, ParseException e) {
                handleResult(item, e);
            }

            private void handleResult(FeedPost item, ParseException e) {
                callback.done(item, e);

            }
        });
    }

    public static void findFeedPosts(final AndroidApp app, final int page, final FindCallback<FeedPost> callback) {
        ParseQuery<FeedPost> query = ParseQuery.getQuery(FeedPost.class);

        // Limits the feed to the app and language of the given AndroidApp, which must not be null.
        query.whereEqualTo("app", app.getApp());
        query.whereEqualTo("language", app.getLanguage());

        includeFeedPostKeys(query);

        query.whereNotEqualTo("hidden", true);
        // Pages hold 25 posts, newest first: page 1 skips 25 and returns posts 26 to 50.
        query.setLimit(25);
        query.setSkip(page * 25);
        query.orderByDescending("createdAt");
        query.whereContainedIn("type", FeedPost.getFeedKeys());

        query.findInBackground(new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> items, ParseException e) {
                callback.done(items, e);
            }
        });
    }

    public void fetchSystemPostPhoto(final GetCallback<Photo> callback) {
        // getPost().getPhoto() reads the post's fields locally, so the post must have been
        // included (as includeFeedPostKeys does) or fetched beforehand.
        if (getPost() != null) {
            if (getPost().getPhoto() == null) {
                // A missing photo or missing post both call back synchronously with error code 0.
                callback.done(null, new ParseException(0, "This system post not has photo"));

            } else {
                // fetchInBackground always asks the server, unlike the fetchIfNeeded used in
                // fetchPhoto.
                getPost().getPhoto().fetchInBackground(new GetCallback<Photo>() {
                    @Override
                    public void done(Photo item, ParseException e) {
                        handleResult(item, e);
                    }

                    private void handleResult(Photo item, ParseException e) {
                        callback.done(item, e);
                    }
                });
            }
        } else {
            callback.done(null, new ParseException(0, "This feed post not has system post"));
        }
    }

    public static void includeFeedPostKeys(ParseQuery<FeedPost> query) {
        // Dotted keys follow pointers inside included objects, so
        // "feedPostParent.user.profilePhoto" fills the parent's author and that author's photo in
        // the same response; getters on nested objects depend on this list.
        query.include("user");
        query.include("user.profilePhoto");
        query.include("photo");
        query.include("post");
        query.include("feedPostParent");
        query.include("feedPostParent.photo");
        query.include("feedPostParent.post");
        query.include("feedPostParent.user");
        query.include("feedPostParent.user.profilePhoto");
    }
}
