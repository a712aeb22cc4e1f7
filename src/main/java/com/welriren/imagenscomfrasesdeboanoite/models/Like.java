/*
 * Builds a like record of one of three kinds; each initializer sets the current user, a type
 * string and the single liked object of that kind, with public read access. The setters are
 * private, so the initializers are the only way this class fills its fields, and saving is left to
 * the caller.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Like")
public class Like extends ParseObject {
    // Setters

    private void setUser(User user) {
        put("user", user);

    }

    private void setPost(Post post) {
        put("post", post);

    }

    private void setWallpaper(Wallpaper wallpaper) {
        put("wallpaper", wallpaper);

    }

    private void setFeedPost(FeedPost feedPost) {
        put("feedPost", feedPost);

    }

    private void setType(String type) {
        put("type", type);

    }

    // Initializers

    public void initPostLike(Post post) {
        setUser(User.getCurrentUser());
        setType("postLike");
        setPost(post);
        setACL(User.publicReadAcl());
    }

    public void initWallpaperLike(Wallpaper wallpaper) {
        setUser(User.getCurrentUser());
        setType("wallpaperLike");
        setWallpaper(wallpaper);
        setACL(User.publicReadAcl());
    }

    public void initFeedPostLike(FeedPost feedPost) {
        setUser(User.getCurrentUser());
        setType("feedPostLike");
        setFeedPost(feedPost);
        setACL(User.publicReadAcl());
    }
}
