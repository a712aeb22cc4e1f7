/*
 * Parse model for a media attachment. attachPhoto and attachVideo each set the type tag, the
 * current user as owner, the media pointers and the ACL in one call. The setters are private, so
 * these two methods are the only way to fill the object from outside.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Attachment")
public class Attachment extends ParseObject {

    public void attachPhoto(Photo photo, ParseACL acl) {
        this.setType("photo");
        this.setUser(User.getCurrentUser());
        this.setPhoto(photo);
        this.setACL(acl);
    }

    /**
     * A video attachment also stores the photo pointer, so getPhoto returns a value for both
     * types.
     */
    public void attachVideo(Photo photo, Video video, ParseACL acl) {
        this.setType("video");
        this.setUser(User.getCurrentUser());
        this.setPhoto(photo);
        this.setVideo(video);
        this.setACL(acl);
    }

    public String getType() {
        return this.getString("type");
    }

    public Photo getPhoto() {
        return (Photo) this.getParseObject("photo");
    }

    private void setUser(User user) {
        this.put("user", user);
    }

    private void setType(String type) {
        this.put("type", type);
    }

    private void setPhoto(Photo photo) {
        this.put("photo", photo);
    }

    private void setVideo(Video video) {
        this.put("video", video);
    }

    public Video getVideo() {
        return (Video) this.getParseObject("video");
    }

}
