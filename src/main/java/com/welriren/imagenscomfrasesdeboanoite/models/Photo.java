/*
 * Models an uploaded image with original, thumbnail and optional preview files, their pixel sizes
 * and the owning user. Four initializers fill it for profile, feed and chat-attachment use; the
 * two attachment ones copy the chat's ACL while the others make it publicly readable. Readers get
 * sizes that prefer preview dimensions and URLs that prefer the preview file, both falling back to
 * the original, and each URL gets the application's cache URL prepended when one is set.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ComposedImage;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.MediaFile;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Photo")
public class Photo extends ParseObject {
    // Getters

    private ParseFile getOriginalFile() {
        return getParseFile("original");

    }

    private ParseFile getPreviewFile() {
        return getParseFile("preview");

    }

    private ParseFile getThumbnailFile() {
        return getParseFile("thumbnail");

    }

    public String getType() {
        return getString("type");

    }

    public User getUser() {
        return (User) getParseObject("user");

    }

    // Setters

    private void setThumbnailSize(int thumbWidth, int thumbHeight) {
        put("thumbnailWidth", thumbWidth);
        put("thumbnailHeight", thumbHeight);
    }

    private void setOriginalSize(int width, int height) {
        put("originalWidth", width);
        put("originalHeight", height);
    }

    private void setUser(User user) {
        put("user", user);

    }

    private void setOriginal(ParseFile original) {
        put("original", original);

    }

    private void setThumbnail(ParseFile thumbnail) {
        put("thumbnail", thumbnail);

    }

    private void setType(String type) {
        put("type", type);

    }

    // Initializers

    public void initProfilePhoto(ComposedImage original, ComposedImage thumbnail) {
        // Stores the original and thumbnail files with their sizes; no preview is set, so
        // getWidth, getHeight and getPreviewUrl fall back to the original.
        setUser(User.getCurrentUser());
        setOriginal(original.getFile());
        setOriginalSize(original.getWidth(), original.getHeight());
        setThumbnail(thumbnail.getFile());
        setThumbnailSize(thumbnail.getWidth(), thumbnail.getHeight());
        setType("profile");
        setACL(User.publicReadAcl());
    }

    public void initFeedPhoto(ComposedImage original, ComposedImage thumbnail) {
        setUser(User.getCurrentUser());
        setOriginal(original.getFile());
        setOriginalSize(original.getWidth(), original.getHeight());
        setThumbnail(thumbnail.getFile());
        setThumbnailSize(thumbnail.getWidth(), thumbnail.getHeight());
        setType("feedPost");
        setACL(User.publicReadAcl());
    }

    public void initAttachmentPhoto(Chat chat, ComposedImage original, ComposedImage thumbnail) {
        setUser(User.getCurrentUser());
        setOriginal(original.getFile());
        setOriginalSize(original.getWidth(), original.getHeight());
        setThumbnail(thumbnail.getFile());
        setThumbnailSize(thumbnail.getWidth(), thumbnail.getHeight());
        setType("attachment");
        // The photo takes the chat's ACL, so the chat's ACL must be loaded.
        setACL(chat.getACL());
    }

    /**
     * Only the thumbnail and its size are set, so as built here getOriginalUrl and getPreviewUrl
     * return null and getWidth and getHeight return 0.
     */
    public void initAttachmentPhotoFromSource(Chat chat, MediaFile photoFile) {
        setUser(User.getCurrentUser());
        setThumbnail(photoFile.getFile());
        setThumbnailSize(photoFile.getWidth(), photoFile.getHeight());
        setType("attachment");
        setACL(chat.getACL());
    }

    // Methods

    public static void fetchPhoto(String objectId, final GetCallback<Photo> callback) {
        ParseQuery<Photo> query = ParseQuery.getQuery(Photo.class);

        // No pointers are included, so the returned photo's user holds only a reference.
        query.getInBackground(objectId, new GetCallback<Photo>() {
            @Override
            public void done(Photo photo, ParseException e) {
                handleResult(photo, e);
            }

            private void handleResult(Photo photo, ParseException e) {
                callback.done(photo, e);

            }
        });
    }

    public int getWidth() {
        int previewWidth = getInt("previewWidth");

        // Preview width below 1, which includes an absent field read as 0, falls back to the
        // original: preview 0 with original 1080 gives 1080, preview 640 gives 640. getHeight
        // follows the same rule independently.
        if (previewWidth < 1) {
            return getInt("originalWidth");
        }

        return previewWidth;

    }

    public int getHeight() {
        int previewHeight = getInt("previewHeight");

        if (previewHeight < 1) {
            return getInt("originalHeight");
        }

        return previewHeight;

    }

    // File URLs get the application's prefix when one is configured
    public String getThumbnailUrl() {
        if (getThumbnailFile() == null) {
            return null;
        }

        // An empty cache URL counts as unset; when set, the result is that prefix followed
        // directly by the file URL, with no separator added.
        if ((Application.getCacheUrl() != null) && (Application.getCacheUrl().length() >= 1)) {
            return Application.getCacheUrl() + getThumbnailFile().getUrl();
        }

        return getThumbnailFile().getUrl();

    }

    public String getOriginalUrl() {
        if (getOriginalFile() == null) {
            return null;
        }

        if ((Application.getCacheUrl() != null) && (Application.getCacheUrl().length() >= 1)) {
            return Application.getCacheUrl() + getOriginalFile().getUrl();
        }

        return getOriginalFile().getUrl();

    }

    public String getPreviewUrl() {
        if (getPreviewFile() == null) {
            // With no preview file the original URL is used, which is itself null when no original
            // is stored.
            return getOriginalUrl();
        }

        if ((Application.getCacheUrl() != null) && (Application.getCacheUrl().length() >= 1)) {
            return Application.getCacheUrl() + getPreviewFile().getUrl();
        }

        return getPreviewFile().getUrl();

    }

    public boolean isOwnedByMe() {
        // Needs a logged-in user and a stored owner pointer; ownership is decided by comparing
        // server ids.
        if (!User.isLoggedIn()) {
            return false;
        }

        if (getUser() == null) {
            return false;
        }

        return getUser().getObjectId().equals(User.getCurrentUser().getObjectId());

    }

    public boolean isLikedByMe() {
        if (!User.isLoggedIn()) {
            return false;
        }

        return User.getCurrentUser().isProfilePhoto(this);

    }

    public boolean isProfilePhoto() {
        // Requires a stored type; each of this class's initializers sets one.
        return getType().equals("profile");

    }

    public boolean isSamePhoto(Photo photo) {
        if (photo == null) {
            return false;
        }

        return getObjectId().equals(photo.getObjectId());

    }

    public boolean isMain() {
        // An absent "main" field reads as false.
        return getBoolean("main");

    }
}
