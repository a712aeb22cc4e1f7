/*
 * Maps the Parse "_User" class to a typed subclass that wraps field access and builds the
 * background queries made for a user: likes on posts, wallpapers and feed posts, follows, chats,
 * notifications, profile visits, discovery and feed pages. Most actions follow one pattern: a
 * count or getFirst query keyed on the logged-in user and a target, then a save or delete only
 * when that lookup succeeds, with the caller's callback receiving the final error or null. Paged
 * finders turn a zero-based page index into skip = page * limit. The matching-users path shares a
 * static cachedUser snapshot that page 0 refreshes and later pages reuse. Many queries key on the
 * globally logged-in user rather than on this instance, so a session must exist before they run.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.alarms.AppOfTheDayAlarm;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Binds this subclass to Parse's built-in user class; the casts of getCurrentUser and of User
 * query results throughout this class depend on that binding.
 */
@ParseClassName("_User")
public class User extends ParseUser {

    /**
     * Static, so one snapshot is shared by every User instance. It holds the logged-in user as
     * re-fetched with settings and location included, is only assigned in findMatchingUsers, and
     * is read there for every page after the first.
     */
    private static User cachedUser;

    public static User getCurrentUser() {
        // ParseUser.getCurrentUser yields null when no session exists, and the cast passes that
        // null through, which is what isLoggedIn tests.
        return (User) ParseUser.getCurrentUser();
    }

    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public static ParseACL publicReadAcl() {
        // Anyone may read objects carrying this ACL, but only the user logged in at the moment it
        // is built may write them, so build it after login.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setWriteAccess(User.getCurrentUser(), true);
        return acl;
    }

    public static ParseACL ownerAcl() {
        // Unlike publicReadAcl, no public read is granted, so only the logged-in user can read or
        // write the object.
        ParseACL acl = new ParseACL();
        acl.setReadAccess(User.getCurrentUser(), true);
        acl.setWriteAccess(User.getCurrentUser(), true);

        return acl;
    }

      /*
     * Fields
     */
    @Override
    public void setEmail(String email) { put("email", email); }

    /**
     * Reads the stored "email" field directly, pairing with the setEmail override above that
     * writes the same key.
     */
    @Override
    public String getEmail() { return getString("email"); }

    public String getPassword() {
        return getString("password");
    }

    public void setProfilePhoto(final Photo photo) { put("profilePhoto", photo); }

    /**
     * Tests only that the pointer is set; the photo's data may still be unfetched, which is why
     * fetchProfilePhoto exists.
     */
    public boolean hasProfilePhoto() { return getParseObject("profilePhoto") != null; }

    /**
     * Both a missing profile photo and a null argument return false before any comparison.
     */
    public boolean isProfilePhoto(final Photo photo) {
        if(!hasProfilePhoto()) return false;
        if(photo == null) return false;

        final Photo profilePhoto = (Photo) this.getParseObject("profilePhoto");

        // Compares by objectId, so an unfetched pointer and a fully loaded copy of the same photo
        // count as equal.
        return profilePhoto.getObjectId().equals(photo.getObjectId());
    }

    public void fetchProfilePhoto(final GetCallback<Photo> callback) {
        if(getParseObject("profilePhoto") == null) {
            // With no photo set, the callback runs at once on the calling thread with a code 0
            // error and no background work starts.
            callback.done(null, new ParseException(0, "User not has profile photo"));
            return;
        }

        Photo photo = (Photo) getParseObject("profilePhoto");

        // fetchIfNeeded only goes to the server when the pointer's data is not loaded yet;
        // otherwise the callback gets the object as it stands.
        photo.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e == null) {
                    // e is null on this branch, so the caller receives the fetched photo and no
                    // error.
                    callback.done((Photo) object, e);
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    public Photo getProfilePhoto() {
        return (Photo) getParseObject("profilePhoto");
    }

    public void setFirstName(String firstName) {
        put("firstName", firstName);
    }

    public void setDisplayName(String displayName) {
        put("displayName", displayName);
    }

    public String getDisplayName() { return getString("displayName"); }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public String getGender() { return getString("gender"); }

    public boolean isMale() {
        // Exact, case-sensitive match: a stored "Male" returns false here and also false from
        // isFemale.
        return getGender() != null && getGender().equals("male");
    }

    public boolean isFemale() {
        return getGender() != null && getGender().equals("female");
    }

    public void registerInstallation() {
        // The device identifier is Android's per-device ANDROID_ID setting, read through the
        // application's content resolver.
        String deviceId = android.provider.Settings.Secure.getString(Application.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Links the installation to the logged-in user, not to this instance, so calling this on
        // another User object still registers the session user.
        ParseInstallation.getCurrentInstallation().put("user", User.getCurrentUser());
        ParseInstallation.getCurrentInstallation().put("deviceId", deviceId);
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Save failures are only printed; there is no callback, so the caller cannot learn
                // whether registration worked.
                if(e != null) e.printStackTrace();
            }
        });
    }

    public void markOnline() {
        // The app object is fetched first and the online flag is written only once that fetch
        // returns; the fetched app and its error are not used in the write.
        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onAppFetched((AndroidApp)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            public void onAppFetched(AndroidApp app, ParseException e) {
                // The flag is set and saved on the logged-in user, whatever instance this method
                // was called on, and the save runs without a callback.
                User.getCurrentUser().setOnline(true);

                User.getCurrentUser().saveInBackground();
            }
        });
    }

    public void markOffline() {
        // Mirror of markOnline: same app fetch first, then the flag is cleared on the logged-in
        // user and saved without a callback.
        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onAppFetched((AndroidApp)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            public void onAppFetched(AndroidApp app, ParseException e) {
                User.getCurrentUser().setOnline(false);

                User.getCurrentUser().saveInBackground();
            }
        });
    }

    public void setLanguage(Language language) { put("language", language); }

    public Language getLanguage() {
        return (Language) getParseObject("language");
    }

    public void setBirthday(final Date birthday) { put("birthday", birthday); }

    public Date getBirthday() { return getDate("birthday"); }

    public void setAgeRangeMin(final int min) {
        put("ageRangeMin", min);
    }

    public int getAgeRangeMin() {
        return getInt("ageRangeMin");
    }

    public boolean isAdult() {
        // getInt gives 0 for an unset field, so a user without an age range is not adult. Example:
        // a minimum of 17 gives false, 18 gives true.
        return getAgeRangeMin() >= 18;
    }

  /*
   * Photo Queries
   */
    public void findProfilePhotos(int page, final FindCallback<Photo> callback) {
        // Pages are zero-based with a fixed size of 20: page 2 skips 40 and returns the 41st to
        // 60th profile photos of this user, newest first.
        ParseQuery<Photo> photoQuery = ParseQuery.getQuery(Photo.class);

        photoQuery.whereEqualTo("type", "profile");
        photoQuery.whereEqualTo("user", this);
        // whereNotEqualTo(true) keeps photos whose "hidden" field is false or unset; only
        // explicitly hidden ones are dropped.
        photoQuery.whereNotEqualTo("hidden", true);
        photoQuery.setLimit(20);
        photoQuery.setSkip(20 * page);
        photoQuery.orderByDescending("createdAt");

        photoQuery.findInBackground(new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    public void findProfilePhotosPaged(int page, int pageAmount, final  FindCallback<Photo> callback) {
        // Same filters as findProfilePhotos with a caller-chosen page size: page 3 with pageAmount
        // 10 skips 30 and returns at most 10 photos.
        ParseQuery<Photo> photoQuery = ParseQuery.getQuery(Photo.class);

        photoQuery.whereEqualTo("type", "profile");
        photoQuery.whereEqualTo("user", this);
        photoQuery.whereNotEqualTo("hidden", true);
        photoQuery.setLimit(pageAmount);
        photoQuery.setSkip(pageAmount * page);
        photoQuery.orderByDescending("createdAt");

        photoQuery.findInBackground(new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    public int getProfilePhotosCount() {
        // Reads the stored counter field; an unset counter reads as 0.
        return getInt("profilePhotosCount");
    }

  /*
   * Post Likes
   */

    /**
     * Creates a like for this post
     */
    public void likePost(final Post post, final SaveCallback callback) {
        // The lookup is keyed on the logged-in user, not on this instance, so the like is recorded
        // for whoever holds the session.
        ParseQuery<Like> countQuery = ParseQuery.getQuery(Like.class);
        countQuery.whereEqualTo("post", post);
        countQuery.whereEqualTo("user", User.getCurrentUser());

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // A new like is saved only when the count succeeded and found none. An existing
                // like reaches the callback with a null error, so liking twice reports success
                // without a second row, and a count failure passes its error through.
                if(e == null && count < 1) {
                    Like like = new Like();
                    like.initPostLike(post);

                    like.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(e);
                        }
                    });
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void unlikePost(final Post post, final DeleteCallback callback) {
        // getFirst reports an error when nothing matches, so unliking a post that was never liked
        // reaches the callback with that error instead of a null.
        ParseQuery<Like> query = ParseQuery.getQuery(Like.class);
        query.whereEqualTo("post", post);
        query.whereEqualTo("user", User.getCurrentUser());

        query.getFirstInBackground(new GetCallback<Like>() {
            @Override
            public void done(Like object, ParseException e) {
                handleLike(object, e);
            }

            public void handleLike(Like like, ParseException e) {
                if(e == null) {
                    // Only the first matching like is deleted; the callback gets the delete's own
                    // result.
                    like.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(e);
                        }
                    });
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void hasLikedPost(final Post post, final FollowStatusCallback callback) {
        // The callback receives false both when no like exists and when the count fails; the error
        // is passed along so the caller can tell the two apart.
        ParseQuery<Like> countQuery = ParseQuery.getQuery(Like.class);
        countQuery.whereEqualTo("user", User.getCurrentUser());
        countQuery.whereEqualTo("post", post);

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null && count > 0) {
                    callback.done(true, e);
                } else {
                    callback.done(false, e);
                }
            }
        });
    }

  /*
   * Followers
   */

    /**
     * Makes the current user follow the given user
     */
    public void followUser(final User user, final SaveCallback callback) {
        // Like likePost, this checks before it saves, so a repeat follow only succeeds without
        // change.
        ParseQuery<Follower> countQuery = ParseQuery.getQuery(Follower.class);
        // In a Follower row "target" is the followed user and "user" is the follower, here always
        // the logged-in user.
        countQuery.whereEqualTo("target", user);
        countQuery.whereEqualTo("user", User.getCurrentUser());

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null && count < 1) {
                    Follower follower = new Follower();
                    follower.initFollow(user);

                    follower.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(e);
                        }
                    });
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void unfollowUser(final User user, final DeleteCallback callback) {
        // Like unlikePost: getFirst errors when no Follower row exists, so unfollowing someone not
        // followed returns that error, and only the first matching row is deleted.
        ParseQuery<Follower> query = ParseQuery.getQuery(Follower.class);
        query.whereEqualTo("target", user);
        query.whereEqualTo("user", User.getCurrentUser());

        query.getFirstInBackground(new GetCallback<Follower>() {
            @Override
            public void done(Follower object, ParseException e) {
                handleFollower(object, e);
            }

            public void handleFollower(Follower follower, ParseException e) {
                if(e == null) {
                    follower.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(e);
                        }
                    });
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void isFollowing(final User user, final FollowStatusCallback callback) {
        // Reports true only for a successful count above zero; a failed count gives false together
        // with the error.
        ParseQuery<Follower> countQuery = ParseQuery.getQuery(Follower.class);
        countQuery.whereEqualTo("target", user);
        countQuery.whereEqualTo("user", User.getCurrentUser());

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null && count > 0) {
                    callback.done(true, e);
                } else {
                    callback.done(false, e);
                }
            }
        });
    }

    public int getFollowersCount() {
        // Stored counter field; reads as 0 when unset.
        return getInt("followersCount");
    }

  /*
  *  User Wallpapers
  */

    /**
     * Creates a like for this wallpaper
     */
    public void likeWallpaper(final Wallpaper wallpaper, final SaveCallback callback) {
        // Same flow as likePost written as nested checks: an existing like or a failed count both
        // end at the callback with the current error, and only a successful zero count saves a new
        // like.
        ParseQuery<Like> countQuery = ParseQuery.getQuery(Like.class);
        countQuery.whereEqualTo("wallpaper", wallpaper);
        countQuery.whereEqualTo("user", User.getCurrentUser());

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null) {
                    if(count < 1) {
                        Like like = new Like();
                        like.initWallpaperLike(wallpaper);

                        like.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                callback.done(e);
                            }
                        });
                    } else {
                        callback.done(e);
                    }
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void unlikeWallpaper(final Wallpaper wallpaper, final DeleteCallback callback) {
        // getFirst errors when no like on this wallpaper exists for the logged-in user, and that
        // error goes straight to the callback without a delete.
        ParseQuery<Like> query = ParseQuery.getQuery(Like.class);
        query.whereEqualTo("wallpaper", wallpaper);
        query.whereEqualTo("user", User.getCurrentUser());

        query.getFirstInBackground(new GetCallback<Like>() {
            @Override
            public void done(Like object, ParseException e) {
                handleLike(object, e);
            }

            public void handleLike(Like like, ParseException e) {
                if(e == null) {
                    like.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(e);
                        }
                    });
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void hasLikedWallpaper(final Wallpaper wallpaper, final FollowStatusCallback callback) {
        ParseQuery<Like> countQuery = ParseQuery.getQuery(Like.class);
        // Casting ParseUser.getCurrentUser here is the same as calling User.getCurrentUser in the
        // other checks.
        countQuery.whereEqualTo("user", (User) ParseUser.getCurrentUser());
        countQuery.whereEqualTo("wallpaper", wallpaper);

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null &&  count > 0) {
                    callback.done(true, e);
                } else {
                    callback.done(false, e);
                }
            }
        });
    }

  /*
   * Feed Post Likes
   */
    /**
     * Creates a like for this feed post
     */
    public void likeFeedPost(final FeedPost post, final SaveCallback callback) {
        // Feed-post likes are told apart from post and wallpaper likes by the "feedPost" key; a
        // repeat like succeeds with a null error and no new row.
        ParseQuery<Like> countQuery = ParseQuery.getQuery(Like.class);
        countQuery.whereEqualTo("feedPost", post);
        countQuery.whereEqualTo("user", User.getCurrentUser());

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null) {
                    if(count < 1) {
                        Like like = new Like();
                        like.initFeedPostLike(post);

                        like.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                callback.done(e);
                            }
                        });
                    } else {
                        callback.done(e);
                    }
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void unlikeFeedPost(final FeedPost post, final DeleteCallback callback) {
        // Deletes the first like on this feed post by the logged-in user; with none, getFirst's
        // error goes to the callback.
        ParseQuery<Like> query = ParseQuery.getQuery(Like.class);
        query.whereEqualTo("feedPost", post);
        query.whereEqualTo("user", User.getCurrentUser());

        query.getFirstInBackground(new GetCallback<Like>() {
            @Override
            public void done(Like object, ParseException e) {
                handleLike(object, e);
            }

            public void handleLike(Like like, ParseException e) {
                if(e == null) {
                    like.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(e);
                        }
                    });
                } else {
                    callback.done(e);
                }
            }
        });
    }

    public void hasLikedFeedPost(final FeedPost post, final FollowStatusCallback callback) {
        // True only when at least one like exists and the count succeeded; otherwise false with
        // whatever error occurred.
        ParseQuery<Like> countQuery = ParseQuery.getQuery(Like.class);
        countQuery.whereEqualTo("feedPost", post);
        countQuery.whereEqualTo("user", User.getCurrentUser());

        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null &&  count > 0) {
                    callback.done(true, e);
                } else {
                    callback.done(false, e);
                }
            }
        });
    }

    public void hasSharedFeedPost(final FeedPost post, final FollowStatusCallback callback) {
        // A share is detected as a FeedPost whose feedPostParent is the given post, written by the
        // logged-in user with action "share".
        ParseQuery<FeedPost> postQuery = ParseQuery.getQuery(FeedPost.class);

        postQuery.whereEqualTo("feedPostParent", post);
        postQuery.whereEqualTo("user", User.getCurrentUser());
        postQuery.whereEqualTo("action", "share");

        postQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null &&  count > 0) {
                    callback.done(true, e);
                } else {
                    callback.done(false, e);
                }
            }
        });
    }

    public void fetchFeedPostDetails(FeedPost post, FunctionCallback<HashMap<String, String>> callback) {
        // Only the post's objectId is sent; the callback receives the cloud function's string map
        // result or its error.
        CloudFunctions.createFeedPostShare(post.getObjectId(), callback);
    }

    public void fetchFeedPostStats(FeedPost post, FunctionCallback<HashMap<String, String>> callback) {
        // Also sends just the objectId, here to CloudFunctions.removeFeedPostShare, with the
        // callback getting that function's map result.
        CloudFunctions.removeFeedPostShare(post.getObjectId(), callback);
    }

  /*
   * Compare
   */
    public boolean isSameUser(User user) {
        // Compares by objectId, so two separate objects loaded for the same user match; null gives
        // false, and this user must already have an objectId.
        return user != null && getObjectId().equals(user.getObjectId());
    }

    public Date getLastActiveAt() { return getDate("lastActiveAt"); }

    /*
    * Status
    */
    private void setOnline(boolean status) {
        // Private, so the online flag only changes through markOnline and markOffline, which also
        // save it.
        put("online", status);
    }

    /**
     * getBoolean gives false for an unset flag, so a user never marked online reads as offline.
     */
    public boolean isOnline() { return getBoolean("online"); }

    /*
    * Location
    */
    public void setLocation(Location location) { put("location", location); }

    public Location getLocation() { return (Location) getParseObject("location"); }



    /*
     * User Chats
     */

    public void findChats(int page, final FindCallback<Chat> callback) {
        // A one-element list because whereContainsAll and whereNotContainedIn take collections;
        // here it expresses "this user is a participant" and "not hidden for this user".
        List<User> users = new ArrayList<>();
        users.add(this);

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);
        // 15 chats per zero-based page, ordered by last message time: page 1 skips 15 and returns
        // chats 16 to 30.
        query.setLimit(15);
        query.setSkip(15 * page);
        query.orderByDescending("lastMessageReceivedAt");
        query.whereContainsAll("users", users);
        query.whereNotContainedIn("hiddenFor", users);
        // Chats with no messages yet are left out, and the includes load the last message, the
        // participants and their profile photos in the same round trip.
        query.whereGreaterThan("messagesCount", 0);
        query.include("lastMessage");
        query.include("users");
        query.include("users.profilePhoto");

        query.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> objects, ParseException e) {
                callback.done(objects, e);

                // The error is printed only after the callback has already received it.
                if(e != null) e.printStackTrace();
            }
        });
    }

    public void findUnfavoritedChats(int page, final FindCallback<Chat> callback) {
        List<User> users = new ArrayList<>();
        users.add(this);

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);
        query.setLimit(15);
        query.setSkip(15 * page);
        query.orderByDescending("lastMessageReceivedAt");
        query.whereContainsAll("users", users);
        query.whereNotContainedIn("hiddenFor", users);
        query.whereGreaterThan("messagesCount", 0);
        // favoriteFor is an object keyed by user objectId; dot notation reaches this user's entry,
        // so chats where it is true are dropped and chats where it is false or absent are kept.
        query.whereNotEqualTo("favoriteFor." + getObjectId(), true);
        query.include("lastMessage");
        query.include("users");
        query.include("users.profilePhoto");

        query.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> objects, ParseException e) {
                callback.done(objects, e);

                if(e != null) e.printStackTrace();
            }
        });
    }

    public void findFavoriteChats(int page, final FindCallback<Chat> callback) {
        // Two-step lookup: this query selects the user's chat favorites, and the chat query keeps
        // chats whose objectId equals one of their "chatId" values.
        ParseQuery<Favorite> favoriteQuery = ParseQuery.getQuery(Favorite.class);
        favoriteQuery.whereEqualTo("user", this);
        favoriteQuery.whereEqualTo("type", "chat");

        List<User> users = new ArrayList<>();
        users.add(this);

        ParseQuery<Chat> chatQuery = ParseQuery.getQuery(Chat.class);
        chatQuery.setLimit(15);
        chatQuery.setSkip(15 * page);
        chatQuery.orderByDescending("lastMessageReceivedAt");
        chatQuery.whereNotContainedIn("hiddenFor", users);
        // Membership comes from the favorite rows rather than from a users filter; the hidden and
        // message-count filters still apply to the matched chats.
        chatQuery.whereMatchesKeyInQuery("objectId", "chatId", favoriteQuery);
        chatQuery.whereGreaterThan("messagesCount", 0);
        chatQuery.include("lastMessage");
        chatQuery.include("users");
        chatQuery.include("users.profilePhoto");

        chatQuery.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    public Settings getSettings() {
        return (Settings) getParseObject("settings");
    }

    public void countUnreadChats(final CountCallback callback) {
        List<String> idsOfUsers = new ArrayList<>();
        // Chats are matched by the objectId of each participant through "users.objectId", holding
        // only this user's id.
        idsOfUsers.add(this.getObjectId());

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);
        query.whereContainedIn("users.objectId", idsOfUsers);
        // The unread counter is an object keyed by user id; the key used is the logged-in user's
        // id, and only chats with more than zero unread for that key count.
        query.whereGreaterThan("unreadMessagesCount." + User.getCurrentUser().getObjectId(), 0);

        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // When the count succeeded and the alarm is enabled, one is added so the alarm
                // shows as an extra unread item: 3 unread chats with the alarm on gives 4. On
                // error the count passes through unchanged with the error.
                if(e == null && AppOfTheDayAlarm.isAlarmEnabled()) {
                    count = count + 1;
                }

                callback.done(count, e);
            }
        });
    }

    public static void countAlarmNotifications(final CountCallback callback) {
        // Runs synchronously with no query: 1 when the alarm is enabled, 0 otherwise, always with
        // a null error.
        int result = (AppOfTheDayAlarm.isAlarmEnabled()) ? 1 : 0;

        callback.done(result, null);
    }

    /*
     * Profile History
     */

    public void visitProfile(User user, final SaveCallback callback) {
        // The target must be non-null. Visiting one's own profile fails at once with code 1 before
        // any query runs.
        if(user.isSameUser(User.getCurrentUser())) {
            callback.done(new ParseException(1, "user and target must be different"));
            return;
        }

        ParseQuery<ProfileVisited> countQuery = ParseQuery.getQuery(ProfileVisited.class);
        countQuery.whereEqualTo("user", User.getCurrentUser());
        countQuery.whereEqualTo("target", user);

        // At most one visit record is kept per visitor and target; later visits find a count above
        // zero and finish with a null error and no new row.
        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(e == null) {
                    if(count < 1) {
                        ProfileVisited profile = new ProfileVisited();
                        profile.recordVisit(user);

                        profile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                callback.done(e);
                            }
                        });
                    } else {
                        callback.done(e);
                    }
                } else {
                    callback.done(e);
                }
            }
        });
    }

    /*
     * Notifications
     */

    public void findNotifications(int page, final Notification.NotificationsCallback callback) {
        ParseQuery<Notification> query = ParseQuery.getQuery(Notification.class);
        // Only notification types listed by Notification.getTypes are returned, for notifications
        // aimed at this user, 15 per zero-based page, newest first.
        query.whereContainedIn("type", Notification.getTypes());
        query.setSkip(page * 15);
        query.setLimit(15);
        query.whereEqualTo("target", this);
        // Includes load the sender, the sender's profile photo and the related post so the list
        // can render without further fetches.
        query.include("user");
        query.include("user.profilePhoto");
        query.include("post");
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<Notification>() {
            @Override
            public void done(List<Notification> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

  /*
    User Discovery
   */

    public boolean isDiscoveryEnabled() {
        // Reads the stored "discoveryEnable" flag, the same key the discovery queries filter on;
        // unset reads as false.
        return getBoolean("discoveryEnable");
    }

    public static void findDiscoveryUsers(int page, final FindCallback<User> callback) {
        // The app object is needed first because its language filters the users; if that fetch
        // fails the callback gets a null list and the error.
        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onAndroidAppFetched((AndroidApp) object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            public void onAndroidAppFetched(AndroidApp app, ParseException e) {
                if(e == null) {
                    ParseQuery<User> query = ParseQuery.getQuery(User.class);
                    // Only users who enabled discovery, share the app's language and have a
                    // minimum age range of at least 18 are listed, most recently active first.
                    query.whereEqualTo("discoveryEnable", true);
                    query.whereEqualTo("language", app.getLanguage());
                    query.orderByDescending("lastActiveAt");
                    query.include("profilePhoto");
                    // 50 users per zero-based page: page 2 skips 100.
                    query.setLimit(50);
                    query.setSkip(page * 50);
                    query.whereGreaterThanOrEqualTo("ageRangeMin", 18);

                    query.findInBackground(new FindCallback<User>() {
                        @Override
                        public void done(List<User> objects, ParseException e) {
                            callback.done(objects, e);
                        }
                    });
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    private void fetchCurrentUser(final GetCallback<User> callback) {
        // Re-queries the logged-in user by objectId with settings and location included, so the
        // result carries both pointers loaded. It uses the session user, not this instance.
        ParseQuery<User> currentQuery = ParseQuery.getQuery(User.class);
        currentQuery.include("settings");
        currentQuery.include("location");

        currentQuery.getInBackground(User.getCurrentUser().getObjectId(), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onUserFetched((User) object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            public void onUserFetched(User user, ParseException e) {
                callback.done(user, e);
            }
        });
    }

    public void findMatchingUsers(final int page, final FindCallback<User> callback) {
        // Page 0 always refreshes the snapshot, and an empty cache forces a fetch on any page;
        // later pages reuse the snapshot, so changed settings take effect from the next page-0
        // load.
        if(page == 0 || cachedUser == null) {
            fetchCurrentUser(new GetCallback() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    onUserFetched((User)object, e);
                }

                @Override
                public void done(Object o, Throwable throwable) {
                    done((ParseObject) o, (ParseException) throwable);
                }

                public void onUserFetched(User user, ParseException e) {
                    if(e == null) {
                        // The snapshot is stored before querying so the following pages see the
                        // same settings and location as this one.
                        cachedUser = user;

                        queryMatchingUsers(cachedUser, page, callback);
                    } else {
                        callback.done(null, e);
                    }
                }
            });
        } else {
            queryMatchingUsers(cachedUser, page, callback);
        }
    }

    /**
     * Builds the discovery query from the given snapshot's settings and location. If fetching
     * settings fails, the callback gets the error.
     */
    private void queryMatchingUsers(final User currentUser, final int page, final FindCallback<User> callback) {
        // The snapshot's location may be null, in which case no location filter is added below.
        final Location location = currentUser.getLocation();

        // The snapshot must have a settings pointer; because fetchCurrentUser included it,
        // fetchIfNeeded normally finishes without another request.
        currentUser.getSettings().fetchIfNeededInBackground(new GetCallback<Settings>() {
            @Override
            public void done(Settings object, ParseException e) {
                if(e == null) {
                    List<String> usersIdsNotContains = new ArrayList<>();
                    // Excludes this instance's own id from the results, even though settings and
                    // location come from the snapshot.
                    usersIdsNotContains.add(User.this.getObjectId());

                    List<String> portfolio = new ArrayList<>();

                    // The allowed genders are built from the two discovery flags; with neither set
                    // the list is empty, so the gender filter can match no one.
                    if(object.isDiscoveryShowMen()) portfolio.add("male");
                    if(object.isDiscoveryShowWomen()) portfolio.add("female");

                    ParseQuery<User> matchingQuery = ParseQuery.getQuery(User.class);
                    matchingQuery.whereEqualTo("discoveryEnable", true);
                    // Language comes from the snapshot; the same adult floor of 18 and page size
                    // of 50 as findDiscoveryUsers apply.
                    matchingQuery.whereEqualTo("language", currentUser.getLanguage());
                    matchingQuery.whereNotContainedIn("objectId", usersIdsNotContains);
                    matchingQuery.whereContainedIn("gender", portfolio);
                    matchingQuery.orderByDescending("lastActiveAt");
                    matchingQuery.include("profilePhoto");
                    matchingQuery.setLimit(50);
                    matchingQuery.setSkip(page * 50);
                    matchingQuery.whereGreaterThanOrEqualTo("ageRangeMin", 18);

                    // Location narrows results only when a location exists and the search mode is
                    // one of the named values; any other mode leaves the query without location
                    // filters. The mode must be non-null.
                    if(location != null) {
                        // Fetch users by Country
                        if(object.getDiscoverySearchLocation().equals("country")) {
                            // The country code is preferred and the country name used only when
                            // the code is missing; with neither, country mode adds no filter.
                            if(location.getCountryCode() != null) {
                                matchingQuery.whereEqualTo("countryCode", location.getCountryCode());
                            } else if(location.getCountry() != null) {
                                matchingQuery.whereEqualTo("country", location.getCountry());
                            }
                        }
                        // Fetch users by City
                        else if(object.getDiscoverySearchLocation().equals("city") ||
                                object.getDiscoverySearchLocation().equals("near")) {

                            // Records whether a country constraint was added, so a city is only
                            // matched within a country: a location with a city but no country code
                            // or name adds no location filter at all.
                            boolean conditionsMet = true;

                            if(location.getCountryCode() != null) {
                                matchingQuery.whereEqualTo("countryCode", location.getCountryCode());
                            } else if(location.getCountry() != null) {
                                matchingQuery.whereEqualTo("country", location.getCountry());
                            } else {
                                conditionsMet = false;
                            }

                            if(conditionsMet && location.getCity() != null) {
                                matchingQuery.whereEqualTo("city", location.getCity());
                            }
                        }
                    }

                    matchingQuery.findInBackground(new FindCallback<User>() {
                        @Override
                        public void done(List<User> objects, ParseException e) {
                            callback.done(objects, e);
                        }
                    });
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

  /*
   * User Feed Posts
   */

    /**
     * Returns all user posts from profile
     */
    public void findUserFeedPosts(int page, final FindCallback<FeedPost> callback) {
        // This user's posts, 25 per zero-based page, newest first, whose type is a feed key and
        // not a system post key; explicitly hidden posts are dropped.
        ParseQuery<FeedPost> postQuery = ParseQuery.getQuery(FeedPost.class);

        postQuery.whereEqualTo("user", User.this);
        postQuery.whereNotEqualTo("hidden", true);
        postQuery.setLimit(25);
        postQuery.setSkip(25 * page);
        postQuery.orderByDescending("createdAt");
        postQuery.whereContainedIn("type", FeedPost.getFeedKeys());
        postQuery.whereNotContainedIn("type", FeedPost.getSystemPostKeys());
        FeedPost.includeFeedPostKeys(postQuery);

        postQuery.findInBackground(new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    /**
     * Returns a page of posts from the app, from followed users and from the current user
     * Sorted by createdAt Date
     */
    public void findAppFeedPosts(AndroidApp app, int page, final FindCallback<FeedPost> callback) {
        // Paged mode: up to 25 merged posts per page from the shared feed query.
        queryFeedPosts(app, false, page, callback);
    }

    /**
     * Returns only the newest post of the same feed
     */
    public void findFollowedFeedPosts(AndroidApp app, int page, final FindCallback<FeedPost> callback) {
        // firstOnly mode: no paging, just the newest matching post wrapped in a one-element list.
        queryFeedPosts(app, true, page, callback);
    }

    private void queryFeedPosts(AndroidApp app, boolean firstOnly, int page, final FindCallback<FeedPost> callback) {
        // Follow rows where this user is the follower; their targets decide whose posts count as
        // followed.
        ParseQuery<Follower> followingQuery = ParseQuery.getQuery(Follower.class);
        followingQuery.whereEqualTo("user", this);

        ParseQuery<Follower> followingQuery2 = ParseQuery.getQuery(Follower.class);
        followingQuery2.whereEqualTo("user", this);

        ParseQuery<FeedPost> postByApp   = ParseQuery.getQuery(FeedPost.class);
        // First branch: posts of the given app in the app's language, of any type, since the
        // system-key exclusion is not applied here.
        postByApp.whereEqualTo("app", app.getApp());
        postByApp.whereEqualTo("language", app.getLanguage());

        ParseQuery<FeedPost> postByFollowing   = ParseQuery.getQuery(FeedPost.class);
        postByFollowing.whereNotContainedIn("type", FeedPost.getSystemPostKeys());
        // Second branch: non-system posts whose author matches the "target" of a Follower row from
        // followingQuery.
        postByFollowing.whereMatchesKeyInQuery("user","target",followingQuery);

        ParseQuery<FeedPost> ownPosts = ParseQuery.getQuery(FeedPost.class);
        // Third branch: the logged-in user's own non-system posts that are not marked main.
        ownPosts.whereEqualTo("user", User.getCurrentUser());
        ownPosts.whereNotContainedIn("type", FeedPost.getSystemPostKeys());
        ownPosts.whereNotEqualTo("main", true);

        List<ParseQuery<FeedPost>> queries = new ArrayList<>();
        queries.add(postByApp);
        queries.add(postByFollowing);
        queries.add(ownPosts);

        // The three branches are combined with OR; constraints added to mainQuery afterwards apply
        // to the whole union.
        ParseQuery<FeedPost> mainQuery = ParseQuery.or(queries);
        FeedPost.includeFeedPostKeys(mainQuery);

        mainQuery.whereNotEqualTo("mainProfilePhoto", true); // No Profile Posts (main)
        mainQuery.whereNotEqualTo("hidden", true);

        // Limit and skip are set only in paged mode; the single-post mode takes the first result
        // of the full ordered union.
        if(!firstOnly) {
            mainQuery.setLimit(25);
            mainQuery.setSkip(25 * page);
        }

        mainQuery.orderByDescending("createdAt");
        mainQuery.whereContainedIn("type", FeedPost.getFeedKeys());
        // Posts must also have a feed type and an action from FeedPost.getTypeFilters, whichever
        // branch matched them.
        mainQuery.whereContainedIn("action", FeedPost.getTypeFilters());

        if(!firstOnly) {
            mainQuery.findInBackground(new FindCallback<FeedPost>() {
                @Override
                public void done(List<FeedPost> objects, ParseException e) {
                    callback.done(objects, e);
                }
            });
        } else {
            // getFirst with the createdAt ordering returns the newest match; when nothing matches
            // it reports an error, so the list stays empty.
            mainQuery.getFirstInBackground(new GetCallback<FeedPost>() {
                @Override
                public void done(FeedPost object, ParseException e) {
                    onPostFetched(object, e);
                }

                public void onPostFetched(FeedPost post, ParseException e) {
                    List<FeedPost> posts = new ArrayList<>();

                    if(e == null) posts.add(post);
                    // The list is empty on error and holds one post on success; this is the only
                    // path here that checks for a null callback.
                    if (callback != null) callback.done(posts, e);
                }
            });
        }
    }

    /**
     * Returns all main Posts from ALL Users in the current user's language
     */
    public void findMainFeedPosts(int page, final FindCallback<FeedPost> callback) {

        // Newest non-hidden, non-main posts in the logged-in user's language whose type is a photo
        // key, 25 per page, across all authors.
        ParseQuery<FeedPost> mainQuery = ParseQuery.getQuery(FeedPost.class);
        mainQuery.whereNotEqualTo("hidden", true);
        mainQuery.setLimit(25);
        mainQuery.setSkip(25 * page);
        mainQuery.orderByDescending("createdAt");
        mainQuery.whereEqualTo("language", User.getCurrentUser().getLanguage());
        mainQuery.whereContainedIn("type", FeedPost.getPhotoKeys());
        mainQuery.whereNotEqualTo("main", true);
        FeedPost.includeFeedPostKeys(mainQuery);

        // The caller's callback is passed straight to the query with no wrapping.
        mainQuery.findInBackground(callback);
    }

    /**
     * Returns all App's posts
     * Takes care about App's language
     */
    public void findAppLanguageFeedPosts(AndroidApp app, int page, final FindCallback<FeedPost> callback) {

        // Every non-hidden post of the given app in its language, 25 per page, with no type
        // filter.
        ParseQuery<FeedPost> mainQuery = ParseQuery.getQuery(FeedPost.class);
        mainQuery.whereEqualTo("app", app.getApp());
        mainQuery.whereEqualTo("language", app.getLanguage());
        mainQuery.whereNotEqualTo("hidden", true);
        mainQuery.setLimit(25);
        mainQuery.setSkip(25*page);
        mainQuery.orderByDescending("createdAt");
        FeedPost.includeFeedPostKeys(mainQuery);

        mainQuery.findInBackground(callback);
    }

  /*
   * User Lookups
   */

    public static void findUserByEmail(String email, final GetCallback<User> callback) {
        // Returns the first user with this exact email; when none exists getFirst reports an error
        // and the callback receives it.
        ParseQuery<User> query = ParseQuery.getQuery(User.class);
        query.whereEqualTo("email", email);

        query.getFirstInBackground(new GetCallback<User>() {
            @Override
            public void done(User object, ParseException e) {
                onUserFetched(object, e);
            }

            public void onUserFetched(User user, ParseException e) {
                callback.done(user, e);
            }
        });
    }

    public static void findUserById(String objectId, final GetCallback<User> callback) {
        ParseQuery<User> query = ParseQuery.getQuery(User.class);

        // Fetches one user by objectId; the result and any error go straight to the callback.
        query.getInBackground(objectId, new GetCallback<User>() {
            @Override
            public void done(User object, ParseException e) {
                onUserFetched(object, e);
            }

            public void onUserFetched(User user, ParseException e) {
                callback.done(user, e);
            }
        });
    }

}
