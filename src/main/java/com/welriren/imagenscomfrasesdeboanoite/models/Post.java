/*
 * Models a post with its photo, author, publish status and counters, and wraps the queries for its
 * comments and likes. Comment and like queries filter on a pointer to this post, so the post must
 * already have a server id; each result is handed unchanged to the caller's callback.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("Post")
public class Post extends ParseObject {
    // Getters

    public Photo getPhoto() {
        return (Photo) getParseObject("photo");

    }

    public User getUser() {
        return (User) getParseUser("user");

    }

    public int getPublishStatus() {
        return getInt("publishStatus");

    }

    public int getLikesCount() {
        return getInt("likesCount");

    }

    public int getCommentsCount() {
        return getInt("commentsCount");

    }

    // Methods

    public boolean isPublished() {
        // Only status 1 counts as published; an absent status reads as 0, which is unpublished.
        return (getPublishStatus() == 1);

    }

    public void fetchComments(int page, final FindCallback<Comment> callback) {
        ParseQuery<Comment> query = ParseQuery.getQuery("Comment");

        // Pages hold 15 comments, newest first: page 3 skips 45 and returns comments 46 to 60.
        query.setLimit(15);
        query.setSkip(page * 15);
        query.orderByDescending("createdAt");
        query.whereEqualTo("post", this);
        query.whereNotEqualTo("hidden", true);
        query.include("user");
        query.include("user.profilePhoto");

        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> items, ParseException e) {
                callback.done(items, e);
            }
        });
    }

    public void countComments(final CountCallback callback) {
        ParseQuery<Comment> query = ParseQuery.getQuery("Comment");

        // Counts comments whose post pointer is this post; no hidden filter applies here, and the
        // ordering does not change a count.
        query.orderByDescending("createdAt");
        query.whereEqualTo("post", this);

        query.countInBackground(new CountCallback() {
            @Override
            public void done(int c, ParseException e) {
                callback.done(c, e);
            }
        });
    }

    public void countLikes(final CountCallback callback) {
        ParseQuery<Like> query = ParseQuery.getQuery(Like.class);

        // Counts Like records pointing at this post, the kind built by Like.initPostLike.
        query.whereEqualTo("post", this);

        query.countInBackground(new CountCallback() {
            @Override
            public void done(int c, ParseException e) {
                callback.done(c, e);
            }
        });
    }

    // Queries

    public static void fetchPost(String objectId, final GetCallback<Post> callback) {
        ParseQuery<Post> query = ParseQuery.getQuery(Post.class);

        // Includes the photo so getPhoto on the result holds data without a further fetch.
        query.include("photo");

        query.getInBackground(objectId, new GetCallback<Post>() {
            @Override
            public void done(Post item, ParseException e) {
                handleResult(item, e);
            }

            private void handleResult(Post item, ParseException e) {
                callback.done(item, e);

            }
        });
    }
}
