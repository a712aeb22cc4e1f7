/*
 * Parse model for reports on posts or feed posts and for general feedback. Each populate method
 * sets a type string, the subject, the body text and an ACL. None of them saves, so the caller
 * saves after calling one.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Report")
public class Report extends ParseObject {

    /**
     * Type post; the ACL from buildAcl lets the current user alone read and write the report.
     */
    public void reportPost(Post post, String description) {
        setUser(User.getCurrentUser());
        setType("post");
        setPost(post);
        setBody(description);
        setACL(buildAcl());
    }

    /**
     * Same steps as reportPost, but typed feedPost and pointing at the feed post.
     */
    public void reportFeedPost(FeedPost feedPost, String description) {
        setUser(User.getCurrentUser());
        setType("feedPost");
        setFeedPost(feedPost);
        setBody(description);
        setACL(buildAcl());
    }

    /**
     * Works for a signed-out sender too: then no user is set and the ACL grants no public read or
     * write. The installation is attached whenever Installation.getCurrent returns one.
     */
    public void sendFeedback(String description) {
        if (User.isLoggedIn()) {
            setUser(User.getCurrentUser());
        }
        if (User.isLoggedIn()) {
            setACL(buildAcl());
        } else {
            ParseACL acl = new ParseACL();
            acl.setPublicReadAccess(false);
            acl.setPublicWriteAccess(false);
            setACL(acl);
        }
        if(Installation.getCurrent() != null) {
            setInstallation(Installation.getCurrent());
        }
        setType("feedback");
        setBody(description);
    }


    /**
     * Grants read and write to the current user alone, with no public access.
     */
    private ParseACL buildAcl() {
        ParseACL acl = new ParseACL();
        acl.setReadAccess(User.getCurrentUser(), true);
        acl.setWriteAccess(User.getCurrentUser(), true);
        return acl;
    }


    ////////////////////////////////////////
    //
    // Field Setters
    //
    ////////////////////////////////////////
    public void setType(String value) {
        put("type", value);
    }

    public void setUser(User value) {
        put("user", value);
    }

    public void setPost(Post value) {
        put("post", value);
    }

    public void setFeedPost(FeedPost value) {
        put("feedPost", value);
    }

    public void setBody(String value) {
        put("body", value);
    }

    public void setInstallation(Installation value) {
        put("installation", value);
    }
}
