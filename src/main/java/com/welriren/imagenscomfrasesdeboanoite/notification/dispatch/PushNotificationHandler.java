/*
 * Turns a push payload into either an on-device alert or, when the user taps it, a launch of
 * MainActivity (or a URL) carrying the ids the screen needs. Both entry points, showNotification
 * and openNotification, read the payload's "type" string and route to one private method per type,
 * and an unrecognised type does nothing. Most show methods fetch a Notification or Message from
 * Parse by id, then fetch its user if needed, and only then pass the user to the PushNotifier
 * built in the constructor. A failed fetch at any stage drops the alert or the navigation without
 * a message. The payload is read on each call and never changed, and every MainActivity intent
 * built here carries the same task-clearing flags.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.dispatch;

import android.content.Context;
import android.content.Intent;

import com.welriren.imagenscomfrasesdeboanoite.libs.NotificationNavigator;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.Notification;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.Settings;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one push payload together with the context needed to display or act on it. A caller builds
 * one instance per received push and then calls showNotification, openNotification or both.
 * Neither call returns a result: the work finishes later, inside Parse callbacks.
 */
public class PushNotificationHandler {

    /**
     * Does the actual display. It is created once in the constructor from the same context and
     * intent, and every show method routes through it.
     */
    private PushNotifier builder;
    /**
     * Used both to start activities and to build intents. It need not be an Activity, which is why
     * the launch intents set FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * The push intent as it was received. The open methods declare their own local variables named
     * intent; those are new launch intents and shadow this field.
     */
    private Intent intent;
    /**
     * Push payload. Keys read here: "type" always, then per type "chatId", "messageId",
     * "notificationId", "feedPostId", "controller", "action", "id", "pushId", "userDisplayName"
     * and "userProfilePhotoUrl".
     */
    private JSONObject data;

    public PushNotificationHandler(Context context, Intent intent, JSONObject data){
        // The notifier is built before the fields are assigned, so it gets the constructor
        // arguments directly rather than reading them from this object.
        builder = new PushNotifier(context, intent);
        this.context = context;
        this.intent = intent;
        this.data = data;
    }

    /**
     * Dispatches on the payload's "type" to the matching show method. For example,
     * {"type":"postLike","notificationId":"n1"} reaches showPostLike, which fetches notification
     * n1, then its user, and calls notifyPostLiked.
     */
    public void showNotification(){
        try {
            // getString throws JSONException when "type" is absent. The same exception can come
            // from a show method missing its own key; both are printed by the catch below and
            // nothing is shown.
            String type = data.getString("type");
            if(type.equals("standard")){
                showStandard();
            }else if(type.equals("newMessage")){
                showNewMessage();
            }else if(type.equals("profileVisited")){
                showProfileVisited();
            }else if(type.equals("postLike")){
                showPostLike();
            }else if(type.equals("newFollower")){
                showNewFollower();
            }else if(type.equals("followerNewFeedPost")){
                showFollowerNewFeedPost();
            }else if(type.equals("postComment")){
                showPostComment();
            }else if(type.equals("feedPostComment")){
                showFeedPostComment();
            }else if(type.equals("feedPostLike")){
                showFeedPostLike();
            }else if(type.equals("feedPostShare")){
                showFeedPostShare();
            }else if(type.equals("newFeedPost")){
                showNewFeedPost();
            }
        } catch (JSONException e) {
            // Only synchronous payload errors reach this point. Errors from the Parse fetches
            // arrive later in the callbacks and are dropped there.
            e.printStackTrace();
        }
    }

    /**
     * Tap handler. It reads the type again and passes each open method the one id it needs. Most
     * types pass "notificationId", but "newMessage" passes "chatId" and "newFeedPost" passes
     * "feedPostId".
     */
    public void openNotification(){
        try {
            // A missing "type" or missing id key throws here or in the argument expressions below.
            // The catch swallows it, so the tap simply opens nothing.
            String type = data.getString("type");
            if(type.equals("standard")){
                openStandard();
            }else if(type.equals("newMessage")){
                openMessage(data.getString("chatId"));
            }else if(type.equals("profileVisited")){
                openProfileVisited(data.getString("notificationId"));
            }else if(type.equals("postLike")){
                openPostLike(data.getString("notificationId"));
            }else if(type.equals("postComment")){
                openPostComment(data.getString("notificationId"));
            }else if(type.equals("newFollower")){
                openNewFollower(data.getString("notificationId"));
            }else if(type.equals("followerNewFeedPost")){
                openFollowerNewFeedPost(data.getString("notificationId"));
            }else if(type.equals("feedPostComment")){
                openFeedPostComment(data.getString("notificationId"));
            }else if(type.equals("feedPostLike")){
                openFeedPostLike(data.getString("notificationId"));
            }else if(type.equals("feedPostShare")){
                openFeedPostShare(data.getString("notificationId"));
            }else if(type.equals("newFeedPost")){
                // "newFeedPost" is the only type besides "newMessage" whose id comes straight from
                // the payload. Its open method starts the activity without any fetch.
                openNewFeedPost(data.getString("feedPostId"));
            }
        } catch (JSONException ignored) {}
    }

    /**
     * Plain payload alert: the whole payload goes to the notifier, and no Parse fetch is made.
     */
    private void showStandard() throws JSONException {
        // The alert is shown only while Settings.isSoundEnabled() returns true; otherwise the push
        // produces no alert at all.
        if(Settings.isSoundEnabled()){
            builder.showPushNotification(data);
        }
    }

    /**
     * Needs "messageId" in the payload, which is read synchronously, so a missing key throws to
     * showNotification. The message and its sender are then resolved in two chained background
     * fetches.
     */
    private void showNewMessage() throws JSONException {
        // Both done overloads are implemented. Whichever one the Parse SDK invokes, control
        // funnels into onMessageFetched, with the casts turning the untyped arguments into Message
        // and ParseException.
        Message.fetchMessage(data.getString("messageId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onMessageFetched((Message)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onMessageFetched((Message)o, (ParseException)throwable);
            }

            // Message is final so the nested user callback can hand it to notifyNewMessage
            // together with the fetched user.
            public void onMessageFetched(final Message message, ParseException e){
                if(e==null){
                    // fetchIfNeededInBackground goes to the server only when the user object's
                    // data is not already loaded. An error here leaves the message alert unshown.
                    message.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                try {
                                    // A JSONException from the notifier is swallowed here because
                                    // this callback runs after showNotification has returned,
                                    // outside its try block.
                                    builder.notifyNewMessage(user, message);
                                } catch (JSONException ignored) {}
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * This method and the six similar show methods below share one two-step chain: fetch the
     * Notification by "notificationId", then fetch its user if needed. They differ only in which
     * notifier method receives the user. Any non-null exception at either step ends the chain with
     * nothing displayed.
     */
    private void showProfileVisited() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            // The notification passed in is used only to reach its user pointer; none of its other
            // fields are read.
            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    // The inner callback's e parameter shadows the outer one. The check below
                    // therefore tests the user fetch, not the notification fetch.
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                builder.notifyProfileSeen(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Post comments go to notifyPostCommentAlert. The feed-post comment path further down uses
     * notifyPostCommented instead, so the two types stay on separate notifier methods.
     */
    private void showPostComment() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                // Only the fetched user is passed on. The comment text and the
                                // post are not loaded for the alert.
                                builder.notifyPostCommentAlert(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Post likes call notifyPostLiked. Feed-post likes use notifyPostLikeAlert, so the naming of
     * the two is reversed compared with the comment pair.
     */
    private void showPostLike() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                // The user here is the one referenced by the notification, as
                                // returned by the fetch.
                                builder.notifyPostLiked(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same fetch chain as the other notification types, ending in notifyNewFollower with the
     * follower taken from the notification's user.
     */
    private void showNewFollower() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                builder.notifyNewFollower(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Raised by the "followerNewFeedPost" type; the notification's user is passed to
     * notifyFollowingPost.
     */
    private void showFollowerNewFeedPost() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                builder.notifyFollowingPost(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The "feedPostLike" type reaches notifyPostLikeAlert through the same Notification-then-user
     * chain.
     */
    private void showFeedPostLike() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                // If the user fetch fails, the e check above skips this call and
                                // no alert appears.
                                builder.notifyPostLikeAlert(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The "feedPostShare" type uses notifyPostShared after the same two fetches.
     */
    private void showFeedPostShare() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                builder.notifyPostShared(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The "feedPostComment" type uses notifyPostCommented. Compare showPostComment, which uses
     * notifyPostCommentAlert.
     */
    private void showFeedPostComment() throws JSONException {
        Notification.fetchNotification(data.getString("notificationId"), new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e==null){
                                User user = (User)object;
                                // Runs only when both the notification fetch and the user fetch
                                // succeeded.
                                builder.notifyPostCommented(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the other social types, no fetch is made. The author's display name and photo URL are
     * read straight from the payload, so both keys must be present or getString throws to
     * showNotification.
     */
    private void showNewFeedPost() throws JSONException {
        // The alert depends on Settings.isVibrateEnabled(); when it returns false, the payload is
        // not even read for the name and photo.
        if(Settings.isVibrateEnabled()){
            String userDisplayName = data.getString("userDisplayName");
            String userProfilePhotoUrl = data.getString("userProfilePhotoUrl");
            builder.notifyNewFeedPost(userDisplayName, userProfilePhotoUrl);
        }
    }

    /**
     * Handles a tap on a "standard" push. "controller" is required, because getString throws and
     * openNotification swallows the error. "action", "id" and "pushId" are optional and stay null
     * when absent, so later code must tolerate null for each of them.
     */
    private void openStandard() throws JSONException {
        String controller = data.getString("controller");
        // Null default, so the intent extra below is null when the payload has no "action" key.
        String action = null;
        String id = null;
        String pushId = null;
        if(data.has("action")){
            action = data.getString("action");
        }
        if(data.has("id")){
            id = data.getString("id");
        }
        if(data.has("pushId")){
            pushId = data.getString("pushId");
        }
        // The open is reported to the server before any navigation, and only when the payload
        // supplied a push id. The null second argument passes no callback.
        if(pushId!=null){
            CloudFunctions.sendPushOpened(pushId, null);
        }
        // A direct website push opens the notification's URL instead of the app
        if(controller.equals("Website") && "direct".equals(action)){
            // id is the optional "id" key and may be null here. It is treated as a Notification
            // object id whose URL is then opened. For example,
            // {"controller":"Website","action":"direct","id":"n1"} opens the URL of notification
            // n1.
            openNotificationById(id);
        }else{
            // Every other controller/action pair, including "Website" with an absent action, goes
            // to MainActivity. The raw controller, action and id are passed as extras for
            // MainActivity to interpret.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("type","standard");
            intent.putExtra("controller",controller);
            intent.putExtra("action",action);
            intent.putExtra("id",id);
            // Same flag set as createMainIntent. NEW_TASK allows the start from a non-Activity
            // context, and CLEAR_TASK with it replaces any existing task, so MainActivity starts
            // as the only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            context.startActivity(intent);
        }
    }

    /**
     * Fetches the Notification only to read its URL. A fetch error means no URL is opened, and the
     * tap has no visible effect.
     */
    private void openNotificationById(String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    // NotificationNavigator decides how the URL is shown. This class only supplies
                    // the context and the stored URL.
                    NotificationNavigator.openUrl(context, notification.getUrl());
                }
            }
        });
    }

    /**
     * The chat id comes from the payload, so no fetch is needed and the activity starts at once
     * with type "newMessage".
     */
    private void openMessage(String chatId){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type","newMessage");
        intent.putExtra("chatId",chatId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        context.startActivity(intent);
    }

    /**
     * Fetches the notification to learn which user visited. Only the user pointer's object id is
     * read, so the user itself is not fetched before the activity starts.
     */
    private void openProfileVisited(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    Intent intent = createMainIntent();
                    intent.putExtra("type","profileVisited");
                    // The activity receives both ids: userId to pick the profile, notificationId
                    // to identify the notification that was opened.
                    intent.putExtra("userId",notification.getUser().getObjectId());
                    intent.putExtra("notificationId",notificationId);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Two chained fetches: the Notification, then its Post if needed. The activity starts only
     * when both succeed, so a deleted post or a network error leaves the tap without effect.
     */
    private void openPostLike(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    // The fetch ensures the post can be loaded before navigating. Only its object
                    // id is put into the intent.
                    notification.getPost().fetchIfNeededInBackground(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e1) {
                            onPostFetched((Post)object, e1);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onPostFetched((Post)o, (ParseException)throwable);
                        }

                        // e1 is named apart from the outer e, so this check tests the post fetch.
                        // The intent carries type "postLike", postId and the original
                        // notificationId.
                        public void onPostFetched(Post post, ParseException e1){
                            if(e1==null){
                                Intent intent = createMainIntent();
                                intent.putExtra("type","postLike");
                                intent.putExtra("postId", post.getObjectId());
                                intent.putExtra("notificationId",notificationId);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same chain as openPostLike. The only difference is that the intent's type is "postComment".
     */
    private void openPostComment(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getPost().fetchIfNeededInBackground(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e1) {
                            onPostFetched((Post)object, e1);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onPostFetched((Post)o, (ParseException)throwable);
                        }

                        public void onPostFetched(Post post, ParseException e1){
                            if(e1==null){
                                Intent intent = createMainIntent();
                                intent.putExtra("type","postComment");
                                intent.putExtra("postId", post.getObjectId());
                                intent.putExtra("notificationId",notificationId);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Like the Post variants, but it follows the notification's FeedPost pointer and puts the id
     * under "feedPostId" rather than "postId".
     */
    private void openFeedPostComment(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    // getFeedPost is used here, unlike getPost in the Post variants. The extra key
                    // changes with it.
                    notification.getFeedPost().fetchIfNeededInBackground(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e1) {
                            onFeedPostFetched((FeedPost)object, e1);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onFeedPostFetched((FeedPost)o, (ParseException)throwable);
                        }

                        public void onFeedPostFetched(FeedPost post, ParseException e1){
                            if(e1==null){
                                Intent intent = createMainIntent();
                                intent.putExtra("type","feedPostComment");
                                // The object id is read from the fetched feed post, not from the
                                // payload, so it reflects what the notification points to.
                                intent.putExtra("feedPostId", post.getObjectId());
                                intent.putExtra("notificationId",notificationId);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Feed-post like: the Notification and FeedPost fetch chain, then the activity with type
     * "feedPostLike".
     */
    private void openFeedPostLike(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getFeedPost().fetchIfNeededInBackground(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e1) {
                            onFeedPostFetched((FeedPost)object, e1);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onFeedPostFetched((FeedPost)o, (ParseException)throwable);
                        }

                        public void onFeedPostFetched(FeedPost post, ParseException e1){
                            if(e1==null){
                                Intent intent = createMainIntent();
                                intent.putExtra("type","feedPostLike");
                                intent.putExtra("feedPostId", post.getObjectId());
                                intent.putExtra("notificationId",notificationId);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Feed-post share: the same chain, with type "feedPostShare".
     */
    private void openFeedPostShare(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    notification.getFeedPost().fetchIfNeededInBackground(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e1) {
                            onFeedPostFetched((FeedPost)object, e1);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onFeedPostFetched((FeedPost)o, (ParseException)throwable);
                        }

                        public void onFeedPostFetched(FeedPost post, ParseException e1){
                            if(e1==null){
                                Intent intent = createMainIntent();
                                intent.putExtra("type","feedPostShare");
                                intent.putExtra("feedPostId", post.getObjectId());
                                intent.putExtra("notificationId",notificationId);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the notification, then its user if needed, and opens the follower's profile under
     * "userId". Both fetches must succeed for the activity to start.
     */
    private void openNewFollower(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    // This path fetches the user before navigating. openProfileVisited reads the
                    // same id from the unfetched pointer.
                    notification.getUser().fetchIfNeededInBackground(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e1) {
                            onUserFetched((User)object, e1);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onUserFetched((User)o, (ParseException)throwable);
                        }

                        public void onUserFetched(User user, ParseException e1){
                            if(e1==null){
                                Intent intent = createMainIntent();
                                intent.putExtra("type","newFollower");
                                intent.putExtra("userId", user.getObjectId());
                                intent.putExtra("notificationId",notificationId);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the Notification is fetched. The feed post's id is read from the pointer without a
     * second fetch, so the activity may open a post that no longer loads.
     */
    private void openFollowerNewFeedPost(final String notificationId){
        Notification.fetchNotification(notificationId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                onNotificationFetched((Notification)object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onNotificationFetched((Notification)o, (ParseException)throwable);
            }

            public void onNotificationFetched(Notification notification, ParseException e){
                if(e==null){
                    Intent intent = createMainIntent();
                    intent.putExtra("type","followerNewFeedPost");
                    // Pointer ids are available without fetching the feed post itself, which is
                    // why this path needs no second callback.
                    intent.putExtra("feedPostId", notification.getFeedPost().getObjectId());
                    intent.putExtra("notificationId",notificationId);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * No fetch is made: the id from the payload goes straight into the intent, and a null id is
     * passed on unchanged.
     */
    private void openNewFeedPost(String feedPostId){
        Intent intent = createMainIntent();
        intent.putExtra("type","newFeedPost");
        intent.putExtra("feedPostId", feedPostId);
        context.startActivity(intent);
    }

    /**
     * Shared builder for the fetched-object paths. Callers add "type" and their id extras, then
     * start the activity with the stored context.
     */
    private Intent createMainIntent(){
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK only works together with NEW_TASK. With both set, any existing task is
        // cleared, so pressing back after a notification tap does not return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        return intent;
    }

}
