/*
 * Parse model for a chat between users. findOrCreateChat looks up a "normal" chat containing both
 * users and saves a new one, readable and writable only by those two, when none is found. Per-user
 * state lives in JSON fields keyed by user objectId: unread counts, last-hidden and last-read
 * timestamps, and favorite flags. The readers pick the current user's entry from these, and
 * countUnreadMessages and findMessages use the timestamps to filter messages. Hide, unhide and
 * favorite changes go through cloud functions keyed by the chat's objectId. Most methods call
 * User.getCurrentUser, so they assume a logged-in user.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("Chat")
public class Chat extends ParseObject {

    /**
     * A local value kept only on this instance and never saved to Parse. -1 means it has not been
     * set.
     */
    private int unreadCount = -1;

    /**
     * addUnique keeps the users array free of duplicates, so the same user added twice leaves a
     * single entry.
     */
    public void initNormalChat(User user1, User user2) {
        this.setType("normal");
        this.addUser(user1);
        this.addUser(user2);
        this.setACL(this.buildAcl(user1, user2));
    }

    private ParseACL buildAcl(User user1, User user2) {
        ParseACL acl = new ParseACL();

        acl.setReadAccess(user1, true);
        acl.setReadAccess(user2, true);
        acl.setWriteAccess(user1, true);
        acl.setWriteAccess(user2, true);

        return acl;
    }

    private void addUser(User user) {
        this.addUnique("users", user);
    }

    private void setType(String type) {
        this.put("type", type);
    }

    /**
     * Returns the first member who is not the current user. It returns null when the users list is
     * missing or contains only the current user.
     */
    public User getOtherUser() {
        if (this.getUsers() != null) {
            for (User user : this.getUsers()) {
                if (!User.getCurrentUser().isSameUser(user)) {
                    return user;
                }
            }
        }

        return null;
    }

    public List<User> getUsers() {
        return this.getList("users");
    }

    /**
     * A stored count of 0 or more is returned at once, with the callback invoked synchronously.
     * Otherwise this counts, on the server, the messages in this chat that other users sent.
     */
    public void countUnreadMessages(final CountCallback callback) {
        if (this.getUnreadMessagesCount() > -1) {
            callback.done(this.getUnreadMessagesCount(), null);
        } else {
            List<String> myUserId = new ArrayList<String>();
            myUserId.add(User.getCurrentUser().getObjectId());

            ParseQuery<Message> query = ParseQuery.getQuery(Message.class);

            query.whereNotEqualTo("user", User.getCurrentUser());

            // If the current user has a hidden timestamp, only newer messages count. Without one,
            // messages whose hiddenFor lists the current user are excluded. The read check below
            // follows the same pattern.
            if (this.getLastMessageHiddenAt() != null) {
                query.whereGreaterThan("createdAt", this.getLastMessageHiddenAt());
            } else {
                query.whereNotContainedIn("hiddenFor.objectId", myUserId);
            }

            if (this.getLastMessageReadAt() != null) {
                query.whereGreaterThan("createdAt", this.getLastMessageReadAt());
            } else {
                query.whereNotContainedIn("readBy.objectId", myUserId);
            }

            query.whereEqualTo("chat", this);
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    callback.done(count, e);
                }
            });
        }
    }

    public Message getLastMessage() {
        return (Message) this.getParseObject("lastMessage");
    }

    /**
     * Returns -1 when the field is missing, has no entry for the current user, or that entry is
     * not an int.
     */
    private int getUnreadMessagesCount() {
        int count = -1;
        JSONObject value = this.getJSONObject("unreadMessagesCount");

        if (value != null && value.has(User.getCurrentUser().getObjectId())) {
            try {
                count = value.getInt(User.getCurrentUser().getObjectId());
            } catch (JSONException e) {
            }
        }

        return count;
    }

    /**
     * Expects a shape like {userId: {"iso": "..."}} and parses the string with Joda as UTC. Any
     * missing level, or a string that fails to parse, is swallowed and gives null.
     */
    public Date getLastMessageHiddenAt() {
        Date date = null;

        try {
            String string = this.getJSONObject("lastMessageHiddenAt")
                    .getJSONObject(User.getCurrentUser().getObjectId())
                    .getString("iso");

            date = new DateTime(string, DateTimeZone.UTC).toDate();
        } catch (Exception e) {
        }

        return date;
    }

    public Date getLastMessageReadAt() {
        Date date = null;

        try {
            String string = this.getJSONObject("lastMessageReadAt")
                    .getJSONObject(User.getCurrentUser().getObjectId())
                    .getString("iso");

            date = new DateTime(string, DateTimeZone.UTC).toDate();
        } catch (Exception e) {
        }

        return date;
    }

    /**
     * The same lookup for any user. A missing lastMessageReadAt field throws inside the try and
     * yields null.
     */
    public Date getLastReadAt(User user) {
        JSONObject lastMessageReadAt = this.getJSONObject("lastMessageReadAt");
        Date date = null;

        try {
            String string = lastMessageReadAt
                    .getJSONObject(user.getObjectId())
                    .getString("iso");

            date = new DateTime(string, DateTimeZone.UTC).toDate();
        } catch (Exception e) {
        }

        return date;
    }

    public static void hideChatById(String id, FunctionCallback<String> callback) {
        CloudFunctions.createFavoriteChat(id, callback);
    }

    public void hide(FunctionCallback<String> callback) {
        CloudFunctions.createFavoriteChat(this.getObjectId(), callback);
    }

    public void unhide(FunctionCallback<String> callback) {
        CloudFunctions.removeFavoriteChat(this.getObjectId(), callback);
    }

    /**
     * A missing field, a missing user entry or a non-boolean value all count as not favorite.
     */
    public boolean isFavorite() {
        try {
            JSONObject favoriteFor = this.getJSONObject("favoriteFor");
            boolean favorite = favoriteFor.getBoolean(User.getCurrentUser().getObjectId());
            if (favorite) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void toggleFavorite(final FunctionCallback<String> callback) {
        CloudFunctions.hideChatMessages(this.getObjectId(), new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException error) {
                handleResult(object, error);
            }

            public void handleResult(String s, ParseException e) {
                callback.done(s, e);
            }
        });
    }

    /**
     * Returns zero-based pages of 20, newest first, so page 1 holds the 21st to 40th newest
     * messages. Only the hidden filter applies here, not the read state.
     */
    public void findMessages(int page, final FindCallback<Message> callback) {
        List<String> myUserId = new ArrayList<String>();
        myUserId.add(User.getCurrentUser().getObjectId());

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Message");

        query.setSkip(page * 20);
        query.setLimit(20);
        query.orderByDescending("createdAt");
        query.whereEqualTo("chat", this);

        if (this.getLastMessageHiddenAt() != null) {
            query.whereGreaterThan("createdAt", this.getLastMessageHiddenAt());
        } else {
            query.whereNotContainedIn("hiddenFor.objectId", myUserId);
        }

        query.include("chat");
        query.include("user");
        query.include("attachment");
        query.include("attachment.photo");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // The query is built by class name, so the list is retyped through List<?> to be
                // handed over as List<Message>.
                callback.done((List<Message>) (List<?>) parseObjects, e);
            }
        });
    }

    /**
     * Returns false for null. Otherwise two chats match when their objectIds are equal.
     */
    public boolean isSameChat(Chat chat) {
        if (chat == null) {
            return false;
        }

        return this.getObjectId().equals(chat.getObjectId());
    }

    /**
     * whereContainsAll matches chats whose users include both people, and may contain others too.
     * The most recently updated such chat is returned.
     */
    public static void findChat(User user1, User user2, final GetCallback<Chat> callback) {
        List<User> users = new ArrayList<User>();
        users.add(user1);
        users.add(user2);

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);

        query.whereEqualTo("type", "normal");
        query.orderByDescending("updatedAt");
        query.whereContainsAll("users", users);
        query.include("users");

        query.getFirstInBackground(new GetCallback<Chat>() {
            @Override
            public void done(Chat object, ParseException error) {
                handleResult(object, error);
            }

            public void handleResult(Chat chat, ParseException e) {
                callback.done(chat, e);
            }
        });
    }

    /**
     * When both users share an objectId, the callback gets error code 0 at once and no query runs.
     */
    public static void findOrCreateChat(final User user1, final User user2, final GetCallback<Chat> callback) {
        if (user1.getObjectId().equals(user2.getObjectId())) {
            callback.done(null, new ParseException(0, "Users must be different"));

            return;
        }

        findChat(user1, user2, new GetCallback<Chat>() {
            @Override
            public void done(Chat object, ParseException error) {
                handleResult(object, error);
            }

            public void handleResult(Chat chat, ParseException e) {
                // A missing chat causes a new one to be saved, and any error from the lookup is
                // dropped. The callback receives the new chat along with the save's error, which
                // may be non-null.
                if (chat == null) {
                    final Chat newChat = new Chat();

                    newChat.initNormalChat(user1, user2);
                    newChat.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(newChat, e);
                        }
                    });
                } else {
                    callback.done(chat, e);
                }
            }
        });
    }

    /**
     * Loads a chat by id with its last message, its users and their profile photos included.
     */
    public static void fetchChatWithDetails(String chatObjectId, final GetCallback<Chat> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objectId", chatObjectId);

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);

        query.include("lastMessage");
        query.include("users");
        query.include("users.profilePhoto");
        query.getInBackground(chatObjectId, new GetCallback<Chat>() {
            @Override
            public void done(Chat object, ParseException error) {
                handleResult(object, error);
            }

            public void handleResult(Chat chat, ParseException e) {
                callback.done(chat, e);
            }
        });
    }

    /**
     * A lighter variant of fetchChatWithDetails that includes only the users.
     */
    public static void fetchChatWithUsers(String chatObjectId, final GetCallback<Chat> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objectId", chatObjectId);

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);

        query.include("users");
        query.getInBackground(chatObjectId, new GetCallback<Chat>() {
            @Override
            public void done(Chat object, ParseException error) {
                handleResult(object, error);
            }

            public void handleResult(Chat chat, ParseException e) {
                callback.done(chat, e);
            }
        });
    }

    /**
     * Stores the count locally only. countUnreadMessages does not read this field.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

}
