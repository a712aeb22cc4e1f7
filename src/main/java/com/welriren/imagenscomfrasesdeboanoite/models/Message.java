/*
 * Models a chat message that carries a text body or an attachment, with ACLs giving read and write
 * access to each chat member. Text messages come from initMessage and are saved by the caller.
 * Photo and video messages use a two-step save: the attachment is stored first, and the message
 * pointing at it is created and saved only after that succeeds. Read and hidden state combine
 * chat-level timestamps with per-message user lists.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;

@ParseClassName("Message")
public class Message extends ParseObject {
    // Getters

    public Attachment getAttachment() {
        return (Attachment) getParseObject("attachment");

    }

    public Chat getChat() {
        return (Chat) get("chat");

    }

    public User getUser() {
        return (User) getParseUser("user");

    }

    public String getBody() {
        return getString("body");

    }

    public List<User> getReadBy() {
        return getList("readBy");

    }

    public List<User> getHiddenFor() {
        return getList("hiddenFor");

    }

    // Setters

    public void setChat(Chat chat) {
        put("chat", chat);

    }

    public void setUser(User user) {
        put("user", user);

    }

    public void setBody(String body) {
        put("body", body);

    }

    public void setAttachment(Attachment attachment) {
        put("attachment", attachment);

    }

    // Methods

    public void initMessage(Chat chat, String body) {
        setUser(User.getCurrentUser());
        setChat(chat);
        setBody(body);
        setACL(buildChatAcl(chat));
    }

    /**
     * Only users in chat.getUsers() get access and public access stays off; the chat's user list
     * must be loaded. Each call builds a new ACL, so attachment and message get separate instances
     * with the same grants.
     */
    public static ParseACL buildChatAcl(Chat chat) {
        ParseACL acl = new ParseACL();

        for (User us:chat.getUsers()) {
            acl.setReadAccess(us, true);
            acl.setWriteAccess(us, true);
        }

        return acl;

    }

    public boolean isSameMessage(Message message) {
        if (message == null) {
            return false;
        }

        // Compares server ids, so this message must already be saved.
        return getObjectId().equals(message.getObjectId());

    }

    public boolean isReadBy(Chat chat, User user) {
        // A message created before the user's last-read time in the chat counts as read without
        // checking readBy: last read at 10:05 makes a 10:00 message read. Unsaved messages lack
        // createdAt and skip this check.
        if ((chat.getLastReadAt(user) != null) && (getCreatedAt() != null) && getCreatedAt().before(chat.getLastReadAt(user))) {
            return true;
        }

        if (getReadBy() != null) {
            for (User us:getReadBy()) {
                if (us.isSameUser(user)) {
                    // The sender's own entry does not count as read
                    if (user.isSameUser(getUser())) {
                        continue;
                    }

                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    public boolean isHiddenIn(Chat chat) {
        // Messages older than the chat's last hidden time count as hidden; newer ones only when
        // the current user is listed in hiddenFor.
        if ((chat.getLastMessageHiddenAt() != null) && (getCreatedAt() != null) && getCreatedAt().before(chat.getLastMessageHiddenAt())) {
            return true;
        }

        if (getHiddenFor() == null) {
            return false;
        }

        if (getHiddenFor() != null) {
            for (User us:getHiddenFor()) {
                if (us.isSameUser(User.getCurrentUser())) {
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    // Queries

    public static void fetchMessage(String objectId, final GetCallback<Message> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("objectId", objectId);

        ParseQuery<Message> query = ParseQuery.getQuery("Message");

        // Includes the sender so getUser returns a user with data.
        query.include("user");

        query.getInBackground(objectId, new GetCallback<Message>() {
            @Override
            public void done(Message item, ParseException e) {
                handleResult(item, e);
            }

            private void handleResult(Message item, ParseException e) {
                callback.done(item, e);

            }
        });
    }

    public static void sendPhotoMessage(final Chat chat, Photo photo, final GetCallback<Message> callback) {
        final Attachment attachment = new Attachment();

        attachment.attachPhoto(photo, buildChatAcl(chat));
        // On attachment failure the callback gets a null message and the error, and no message is
        // created.
        attachment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    final Message message = new Message();

                    message.setUser(User.getCurrentUser());
                    message.setChat(chat);
                    message.setAttachment(attachment);

                    message.setACL(buildChatAcl(chat));
                    message.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The callback receives the message object even when this save failed,
                            // together with the error.
                            callback.done(message, e);
                        }
                    });
                } else {
                    callback.done(null, e);

                }
            }
        });
    }

    /**
     * Same two-step flow as sendPhotoMessage, with a thumbnail photo and a video attached instead
     * of a single photo.
     */
    public static void sendPhotoVideoMessage(final Chat chat, Photo thumbnail, Video video, final GetCallback<Message> callback) {
        final Attachment attachment = new Attachment();

        attachment.attachVideo(thumbnail, video, buildChatAcl(chat));
        attachment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    final Message message = new Message();

                    message.setUser(User.getCurrentUser());
                    message.setChat(chat);
                    message.setAttachment(attachment);

                    message.setACL(buildChatAcl(chat));
                    message.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.done(message, e);
                        }
                    });
                } else {
                    callback.done(null, e);
                }
            }
        });
    }
}
