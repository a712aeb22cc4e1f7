/*
 * Parse model for a wall post that points at a Post. fetchById loads one by id with the post, the
 * post's author and its photo included, so all three can be read without more fetches.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("WallPost")
public class WallPost extends ParseObject {

    public Post getPost() {
        return (Post) getParseObject("post");
    }

    public static void fetchById(String wallPostId, final GetCallback<WallPost> callback) {
        ParseQuery<WallPost> query = ParseQuery.getQuery(WallPost.class);
        query.include("post");
        query.include("post.user");
        query.include("post.photo");
        query.getInBackground(wallPostId, new GetCallback<WallPost>() {
            @Override
            public void done(WallPost wallPost, ParseException e) {
                // Passes the wall post or the Parse error through unchanged.
                callback.done(wallPost, e);
            }
        });
    }

}
