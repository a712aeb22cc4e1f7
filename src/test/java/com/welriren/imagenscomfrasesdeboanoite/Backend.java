package com.welriren.imagenscomfrasesdeboanoite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.GlideTestReset;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Test data on the local backend (stubs/server), written and read over its REST interface with
 * the master key, and the wait for the app's callbacks on the main looper.
 */
public class Backend {

    /**
     * The same local server and port the ads tests read from.
     */
    private static final String URL = "http://127.0.0.1:1337/parse/";
    private static final OkHttpClient client = new OkHttpClient();
    public static final String PACKAGE = "com.welriren.imagenscomfrasesdeboanoite";

    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(URL + path)
                .header("X-Parse-Application-Id", "imagenscomfrases")
                .header("X-Parse-Master-Key", "imagenscomfrases-master");
        // GET goes without a body and POST or PUT with one; OkHttp's method() throws otherwise.
        RequestBody content = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString());
        request.method(method, content);
        // Error answers are JSON objects too. A failed call then shows up as a missing field in
        // the caller's getString or getJSONArray.
        return new JSONObject(client.newCall(request.build()).execute().body().string());
    }

    public static String create(String className, JSONObject fields) throws Exception {
        return call("POST", "classes/" + className, fields).getString("objectId");
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        return call("GET", "classes/" + className + "?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    public static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /**
     * The app's AndroidApp row, with its App and Language, made once; its house-ad flags are set
     * to the given value each time.
     */
    public static JSONObject androidApp(boolean houseAds) throws Exception {
        // Found by package. The rows outlive tests and runs, so they are made only when missing.
        JSONArray rows = find("AndroidApp", new JSONObject().put("package", PACKAGE));
        JSONObject app;
        if (rows.length() == 0) {
            String languageId = create("Language", new JSONObject().put("code", "pt").put("name", "Português").put("isDefault", true));
            String appId = create("App", new JSONObject().put("name", "Imagens com Frases"));
            create("AndroidApp", new JSONObject().put("package", PACKAGE)
                    .put("app", pointer("App", appId)).put("language", pointer("Language", languageId))
                    .put("appUrl", "http://127.0.0.1:1337/app").put("rateNumberOfAccess", 1000));
            // Read again so that the row holds its App and Language pointers as stored.
            rows = find("AndroidApp", new JSONObject().put("package", PACKAGE));
        }
        // Read before the PUT, so its flag fields may hold the earlier values. Callers here use
        // only objectId, app and language.
        app = rows.getJSONObject(0);
        call("PUT", "classes/AndroidApp/" + app.getString("objectId"), new JSONObject()
                .put("appHouseAdsEnable", houseAds).put("appHouseAdBannerEnable", houseAds)
                .put("appHouseAdInterstitialEnable", houseAds).put("appHouseAdNativeEnable", houseAds)
                .put("appHouseAdInterstitialListEnable", houseAds).put("newsFeedFabEnable", true));
        return app;
    }

    /** Sets the house-ad flags and other fields of the app record and has the app fetch it again. */
    public static void appFields(boolean houseAds, JSONObject fields) throws Exception {
        // androidApp applies the house-ad flags first. A flag also given in fields is then
        // overwritten by fields.
        call("PUT", "classes/AndroidApp/" + androidApp(houseAds).getString("objectId"), fields);
        AtomicBoolean fetched = new AtomicBoolean();
        // Set on error too. If nothing arrives within await's 6 s, this carries on without a
        // fetch.
        Application.fetchAndroidApp((found, e) -> fetched.set(true));
        await(fetched::get);
    }

    /** A new user of the app's language, as the sign-up makes it; returns its row with sessionToken. */
    public static JSONObject user(String displayName) throws Exception {
        JSONObject app = androidApp(false);
        // "Ana Maria" becomes "ana.maria" plus nanoTime. Users are kept between runs, so each name
        // must be new.
        String name = displayName.toLowerCase().replace(' ', '.') + System.nanoTime();
        JSONObject user = call("POST", "users", new JSONObject().put("username", name).put("password", "secret")
                .put("email", name + "@example.com").put("displayName", displayName)
                .put("language", app.getJSONObject("language")));
        // A REST login gives the session token that logIn has the app become.
        String token = call("GET", "login?username=" + name + "&password=secret", null).getString("sessionToken");
        return user.put("username", name).put("sessionToken", token);
    }

    /** A public text post of the user in the app's feed. */
    public static String textPost(JSONObject user, String body) throws Exception {
        JSONObject app = androidApp(false);
        // Anyone may read the post; only its user may also write it.
        return create("FeedPost", new JSONObject().put("type", "text").put("body", body)
                .put("user", pointer("_User", user.getString("objectId")))
                .put("app", app.getJSONObject("app")).put("language", app.getJSONObject("language"))
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))
                        .put(user.getString("objectId"), new JSONObject().put("read", true).put("write", true))));
    }

    /** A photo of the author (a _User pointer), its three sizes one uploaded image; returns its id. */
    public static String photo(JSONObject author, String type) throws Exception {
        Request upload = new Request.Builder().url(URL + "files/photo.png")
                .header("X-Parse-Application-Id", "imagenscomfrases")
                .header("X-Parse-Master-Key", "imagenscomfrases-master")
                .post(RequestBody.create(MediaType.parse("image/png"), Files.readAllBytes(Paths.get("stubs/server/images/preview.png"))))
                .build();
        // The upload answer becomes a Parse File value once __type is added.
        JSONObject file = new JSONObject(client.newCall(upload).execute().body().string()).put("__type", "File");
        return create("Photo", new JSONObject().put("type", type).put("user", author)
                .put("original", file).put("preview", file).put("thumbnail", file));
    }

    /** Gives the user a profile photo, which the app's message notices show. */
    public static void profilePhoto(JSONObject user) throws Exception {
        JSONObject me = pointer("_User", user.getString("objectId"));
        call("PUT", "users/" + user.getString("objectId"), new JSONObject().put("profilePhoto", pointer("Photo", photo(me, "profile"))));
    }

    /** A published image post of the user in the app's posts list, with its wall post; returns the Post id. */
    public static String imagePost(JSONObject user) throws Exception {
        JSONObject app = androidApp(false);
        JSONObject author = pointer("_User", user.getString("objectId"));
        String postId = create("Post", new JSONObject().put("photo", pointer("Photo", photo(author, "post")))
                .put("user", author).put("publishStatus", 1)
                .put("app", app.getJSONObject("app")).put("language", app.getJSONObject("language")));
        // The posts list shows WallPost rows, which is what hideWallPosts clears.
        create("WallPost", new JSONObject().put("post", pointer("Post", postId)));
        return postId;
    }

    /** A chat of the two users, theirs alone as the app makes it, with a first message from the second; returns the chat id. */
    public static String chat(JSONObject me, JSONObject other, String body) throws Exception {
        JSONObject both = new JSONObject().put("read", true).put("write", true);
        String chatId = create("Chat", new JSONObject().put("users", new JSONArray()
                .put(pointer("_User", me.getString("objectId"))).put(pointer("_User", other.getString("objectId"))))
                .put("ACL", new JSONObject().put(me.getString("objectId"), both).put(other.getString("objectId"), both)));
        message(chatId, other, body);
        return chatId;
    }

    /** A text message of the user in the chat, as the app sends it. */
    public static String message(String chatId, JSONObject from, String body) throws Exception {
        return create("Message", new JSONObject().put("chat", pointer("Chat", chatId))
                .put("user", pointer("_User", from.getString("objectId"))).put("body", body));
    }

    /** Hides the wall posts that earlier tests left, so that the posts list shows only a test's own. */
    public static void hideWallPosts() throws Exception {
        // $ne true also matches rows that have no hidden field.
        JSONArray shown = find("WallPost", new JSONObject().put("hidden", new JSONObject().put("$ne", true)));
        for (int i = 0; i < shown.length(); i++)
            call("PUT", "classes/WallPost/" + shown.getJSONObject(i).getString("objectId"), new JSONObject().put("hidden", true));
    }

    /** Logs the app in as a new user, on a device with an id (Robolectric leaves ANDROID_ID unset). */
    public static JSONObject logIn(String displayName) throws Exception {
        JSONObject user = user(displayName);
        // The device id differs with the display name.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + displayName);
        ParseUser.become(user.getString("sessionToken"));
        return user;
    }

    /** How many rows of the class match, -1 when the backend can't say. */
    public static int count(String className, JSONObject where) {
        try {
            return find(className, where).length();
        } catch (Exception e) {
            // -1 lets an equality assertion fail with a value rather than an exception.
            return -1;
        }
    }

    /**
     * After each test: answers still on their way are let in for a moment, so that they don't
     * reach the next test; then the image downloads end, and the user and the Parse SDK's state go.
     */
    public static void reset() {
        try {
            // 25 rounds of 20 ms, about 0.5 s.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            GlideTestReset.reset();
        } catch (InterruptedException e) {
            // The interrupt flag is set again, and finally still resets the user and Parse.
            Thread.currentThread().interrupt();
        } finally {
            // Logged out while Parse is still initialized, before it is destroyed.
            ParseUser.logOut();
            ParseTestReset.reset();
        }
    }

    /**
     * The screen that the app's launch intent from the package manager opens, as a home screen
     * starts it; one that finishes in onCreate is not started, as Android does.
     */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        // Only created at first, so that a screen finishing in onCreate never reaches start or
        // resume.
        ActivityController<? extends Activity> launched = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        if (!launched.get().isFinishing())
            launched.start().postCreate(null).resume().visible();
        return launched.get();
    }

    /** The news feed, as the launcher opens it. */
    public static NewsFeedActivity openFeed() throws Exception {
        Activity main = launch();
        return Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Whether the view or one below it is a TextView with this text. */
    public static boolean shows(View view, String text) {
        // The whole text must match, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The visible row (a direct child of a list) that shows the text, or null. */
    public static View rowShowing(View view, String text) {
        // A hidden view hides its whole subtree, so nothing below it counts.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view.getParent() instanceof android.support.v7.widget.RecyclerView && shows(view, text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowShowing(((ViewGroup) view).getChildAt(i), text);
                if (row != null)
                    return row;
            }
        return null;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 20 ms, about 6 s. The result is false on timeout, and callers that ignore
        // it carry on.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }
}
