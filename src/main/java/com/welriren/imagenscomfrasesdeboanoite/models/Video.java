/*
 * Parse model for a video attached to a chat. populate copies the file and its dimensions from a
 * MediaFile and stamps the current user and an attachment type. It also reuses the chat's ACL, so
 * the video gets the same access rules as the conversation. fetchById loads a video by object id.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.libs.media.MediaFile;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Video")
public class Video extends ParseObject {

    /**
     * Fills the fields only and stores the ParseFile as given; saving is left to the caller.
     */
    public void populate(Chat conversation, MediaFile videoFile) {
        setUser(User.getCurrentUser());
        setVideo(videoFile.getFile());
        setSize(videoFile.getWidth(), videoFile.getHeight());
        setType("attachment");
        // The ACL comes from the conversation, so it is set after the other fields using the chat
        // passed in.
        setACL(conversation.getACL());
    }

    ////////////////////////////////////////
    //
    // Field Setters
    //
    ////////////////////////////////////////
    private void setUser(User value) {
        put("user", value);
    }

    private void setVideo(ParseFile value) {
        put("video", value);
    }

    /**
     * Writes both dimension fields together so width and height always come from the same
     * MediaFile.
     */
    private void setSize(int width, int height) {
        setVideoWidth(width);
        setVideoHeight(height);
    }

    private void setType(String value) {
        put("type", value);
    }

    private void setVideoWidth(int value) {
        put("videoWidth", value);
    }

    private void setVideoHeight(int value) {
        put("videoHeight", value);
    }

    ////////////////////////////////////////
    //
    // Field Getters
    //
    ////////////////////////////////////////
    public ParseFile getVideo() {
        return getParseFile("video");
    }

    ////////////////////////////////////////
    //
    // Static Finders
    //
    ////////////////////////////////////////
    public static void fetchById(final String id, final GetCallback<Video> callback) {
        ParseQuery<Video> query = ParseQuery.getQuery(Video.class);
        // The caller's callback gets the result directly, with no related objects included.
        query.getInBackground(id, callback);
    }
}
