/*
 * Builds a follow record linking the current user to a target user, publicly readable; initFollow
 * sets both users and the ACL, and the caller saves it.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Follower")
public class Follower extends ParseObject {
    // Setters

    private void setUser(User user) {
        put("user", user);

    }

    private void setTarget(User user) {
        put("target", user);

    }

    // Initializers

    public void initFollow(User target) {
        setUser(User.getCurrentUser());
        setTarget(target);
        setACL(User.publicReadAcl());
    }
}
