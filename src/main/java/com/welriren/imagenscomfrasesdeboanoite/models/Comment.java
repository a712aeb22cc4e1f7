/*
 * Parse model for a comment on either a Post or a FeedPost. Each init method sets the target
 * pointer, the author, the body and a type tag of "post" or "feedPost". Each also builds its ACL
 * from User.publicReadAcl and adds write access for the owner of the commented item.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Comment")
public class Comment extends ParseObject {

    public void initPostComment(Post post, User user, String body) {
        this.setPost(post);
        this.setUser(user);
        this.setBody(body);
        this.setType("post");

        // Grants write access to the post's author, so that user can change or delete comments on
        // their post.
        ParseACL acl = User.publicReadAcl();
        acl.setWriteAccess(post.getUser(), true);

        this.setACL(acl);
    }

    public void initFeedPostComment(FeedPost feedPost, User user, String body) {
        this.setFeedPost(feedPost);
        this.setUser(user);
        this.setBody(body);
        this.setType("feedPost");

        ParseACL acl = User.publicReadAcl();
        acl.setWriteAccess(feedPost.getUser(), true);

        this.setACL(acl);
    }

    public void setBody(String body) {
        this.put("body", body);
    }

    public String getBody() {
        return (String) this.get("body");
    }

    public void setUser(User user) {
        this.put("user", user);
    }

    public User getUser() {
        // Reads the user pointer through getParseUser and casts it to the app's User subclass.
        return (User) this.getParseUser("user");
    }

    public void setPost(Post post) {
        this.put("post", post);
    }

    public void setType(String type) {
        this.put("type", type);
    }

    public void setFeedPost(FeedPost feedPost) {
        put("feedPost", feedPost);
    }

}
