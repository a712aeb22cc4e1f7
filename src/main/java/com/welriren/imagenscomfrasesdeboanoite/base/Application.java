/*
 * Sets up process-wide state when the app process starts: the ad SDK, a DataManager, the Parse
 * subclasses and client, and a background call for the file URL prefix. The rest of the app reads
 * this state through static getters, which return null until onCreate has run. The AndroidApp row
 * of this package is cached after its first successful fetch, and fetchAndroidApp refreshes it.
 * subscribeRealtime keeps one realtime connection and moves it between users' presence channels,
 * while the tracking methods only write to the debug log.
 */
package com.welriren.imagenscomfrasesdeboanoite.base;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.util.HttpAuthorizer;
import com.renriza.customads.AdsSdk;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.models.*;
import com.welriren.imagenscomfrasesdeboanoite.notification.PushSubscriber;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;

/**
 * The app's process-wide state: Parse set up from the settings, the AndroidApp row of this
 * package, the file URL prefix, the realtime channel and analytics, which here only logs.
 */
public class Application extends android.app.Application {

    private static final String TAG = "ImagensComFrases";

    private static Application instance;
    private static AndroidApp androidApp;

    /**
     * Prefix put before file URLs; the "cacheUrl" cloud function gives it, empty when none is set.
     */
    private static String cacheUrl;
    private static DataManager dataManager;

    /**
     * Created on the first subscribeRealtime call and kept for the life of the process.
     */
    private Pusher pusher;
    private HttpAuthorizer realtimeAuthorizer;
    /**
     * Name of the channel last subscribed to, or null before any subscription; used to skip repeat
     * calls and to leave the old channel.
     */
    private String realtimeChannel;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that the static getters and anything started below can reach this
        // instance.
        instance = this;
        // Called before anything that reads the ad SDK, since AdPreferences and the request
        // parameters take the application from AdsSdk.
        AdsSdk.init(this);
        com.e.a.a_2.a(this);
        dataManager = new DataManager(this);

        // Parse needs every ParseObject subclass registered before Parse.initialize, so these
        // calls must stay above it.
        ParseObject.registerSubclass(AndroidApp.class);
        ParseObject.registerSubclass(App.class);
        ParseObject.registerSubclass(Attachment.class);
        ParseObject.registerSubclass(BlacklistedUser.class);
        ParseObject.registerSubclass(Chat.class);
        ParseObject.registerSubclass(Comment.class);
        ParseObject.registerSubclass(Favorite.class);
        ParseObject.registerSubclass(FeedPost.class);
        ParseObject.registerSubclass(Follower.class);
        ParseObject.registerSubclass(Installation.class);
        ParseObject.registerSubclass(Language.class);
        ParseObject.registerSubclass(Like.class);
        ParseObject.registerSubclass(Location.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(Notification.class);
        ParseObject.registerSubclass(Photo.class);
        ParseObject.registerSubclass(Post.class);
        ParseObject.registerSubclass(PostOfTheDay.class);
        ParseObject.registerSubclass(ProfileVisited.class);
        ParseObject.registerSubclass(Report.class);
        ParseObject.registerSubclass(Settings.class);
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(UserWallPost.class);
        ParseObject.registerSubclass(Video.class);
        ParseObject.registerSubclass(WallPost.class);
        ParseObject.registerSubclass(Wallpaper.class);
        ParseObject.registerSubclass(WallpaperCategory.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        // The answer arrives later, so getCacheUrl returns null until then, and stays null if the
        // call fails.
        CloudFunctions.getCacheUrl(new FunctionCallback<String>() {
            @Override
            public void done(String url, ParseException e) {
                if (e == null) cacheUrl = url;
            }
        });
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Throws a NullPointerException if called before onCreate has set instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getCacheUrl() {
        return cacheUrl;
    }

    /**
     * String.valueOf logs a null message as the text "null".
     */
    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * The AndroidApp row of this package, fetched once and then kept.
     */
    public static void getAndroidApp(final GetCallback<AndroidApp> callback) {
        // Once a fetch has succeeded, the callback is called at once with the cached row and no
        // network call is made.
        if (androidApp != null) {
            callback.done(androidApp, null);
        } else {
            fetchAndroidApp(callback);
        }
    }

    /**
     * Fetches the AndroidApp row again, so flags changed on the backend are seen.
     */
    public static void fetchAndroidApp(final GetCallback<AndroidApp> callback) {
        AndroidApp.fetchByPackage(instance.getPackageName(), new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp app, ParseException e) {
                // A failed fetch keeps the previously cached row, but the callback still gets the
                // failed result and its exception.
                if (e == null) androidApp = app;
                callback.done(app, e);
            }
        });
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Analytics are this same object, whose track methods only log.
     */
    public static Application getAnalytics() {
        return instance;
    }

    /**
     * e.g. trackEvent("Post", "LikeClicked") logs "event Post/LikeClicked" under the tag above.
     */
    public void trackEvent(String category, String action) {
        logMessage("event " + category + "/" + action);
    }

    public void trackEventWithLabel(String category, String action, String label) {
        logMessage("event " + category + "/" + action + "/" + label);
    }

    /**
     * e.g. for post abc it logs "event Post/LikeClicked/abc".
     */
    public static void onLikeClicked(String postId) {
        instance.trackEventWithLabel("Post", "LikeClicked", postId);
    }

    /**
     * Joins the logged-in user's realtime channel once, so that pushes sent there while the app
     * is open reach PushSubscriber; the server's address and key are settings.
     */
    public void subscribeRealtime(ParseUser user) {
        // One presence channel per user, e.g. "presence-abc" for object id abc; calling again for
        // the same user returns at once.
        String channel = "presence-" + user.getObjectId();
        if (channel.equals(realtimeChannel))
            return;
        // The first call creates the authorizer and the connection; later calls reuse the
        // connection and leave the previous user's channel.
        if (pusher == null) {
            realtimeAuthorizer = new HttpAuthorizer(getString(R.string.realtime_auth_url));
            pusher = new Pusher(getString(R.string.realtime_key), new PusherOptions()
                    .setHost(getString(R.string.realtime_host))
                    .setWsPort(getResources().getInteger(R.integer.realtime_port))
                    .setEncrypted(false)
                    .setAuthorizer(realtimeAuthorizer));
            pusher.connect();
        } else {
            pusher.unsubscribe(realtimeChannel);
        }
        // The header is set before subscribing, so the channel's authorization request carries the
        // current user's session token and not the previous user's.
        realtimeAuthorizer.setHeaders(Collections.singletonMap("X-Parse-Session-Token", user.getSessionToken()));
        // Pushes bound to the "push" event on this channel go to a new PushSubscriber.
        pusher.subscribePresence(channel, new PushSubscriber(), "push");
        // The channel is recorded only after subscribing, so the next call can tell whether the
        // user has changed.
        realtimeChannel = channel;
    }
}
