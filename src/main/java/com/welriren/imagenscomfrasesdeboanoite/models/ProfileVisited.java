/*
 * Parse model recording that the current user viewed another user's profile.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("ProfileVisited")
public class ProfileVisited extends ParseObject {

    /**
     * Sets the current user as the visitor, the given user as the target and the ACL from
     * User.ownerAcl; it does not save, so the caller must.
     */
    public void recordVisit(User target) {
        setUser(User.getCurrentUser());
        setTarget(target);
        setACL(User.ownerAcl());
    }

    ////////////////////////////////////////
    //
    // Field Setters
    //
    ////////////////////////////////////////
    private void setUser(User value) {
        put("user", value);
    }

    private void setTarget(User value) {
        put("target", value);
    }

}
