package com.welriren.imagenscomfrasesdeboanoite.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.libs.AdHost;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.notification.PushRegistry;
import com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.local.ChatMessageHandler;
import com.welriren.imagenscomfrasesdeboanoite.views.login.LoginActivity;

import org.json.JSONObject;

/**
 * The base of every screen: its ads, the login screen, snackbars, and the pushes and network
 * changes that arrive while it is in front.
 */
public class BaseActivity extends AppCompatActivity {

    private AdHost bannerAds;
    private boolean networkLost;
    private Chat shownChat;
    private DrawerMenu drawerMenu;

    /**
     * Only a change from lost to connected calls onNetworkConnected; the first broadcast after
     * registering just records the current state in networkLost.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No active network gives null, which counts as disconnected.
            NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            if (connected && networkLost)
                onNetworkConnected();
            networkLost = !connected;
        }
    };

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Created on first use, so a screen that never shows ads never builds one; each screen keeps
     * its own.
     */
    public AdHost getBannerAds() {
        if (bannerAds == null)
            bannerAds = new AdHost(this);
        return bannerAds;
    }

    public void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /** The menu in the screen's drawer, or null when it has none. */
    public DrawerMenu getDrawerMenu() {
        return drawerMenu;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    /** A screen with a banner gets it shown in its banner container once it is created. */
    protected boolean hasBanner() {
        return false;
    }

    public void showBanner() {
        getBannerAds().load();
    }

    /** Whether the screen was started in a new task, as from a notification or a shortcut. */
    public boolean hasNewTaskFlag() {
        // Only this one flag is tested; other flags on the intent don't matter.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    /** The chat on screen: its new messages get no in-app banner. */
    public void setChat(Chat chat) {
        shownChat = chat;
    }

    /** The post whose comments are on screen. */
    public void setPost(Post post) {
        Application.getInstance().trackEventWithLabel("Comments", "Post", post.getObjectId());
    }

    public void setFeedPost(FeedPost feedPost) {
        Application.getInstance().trackEventWithLabel("Comments", "FeedPost", feedPost.getObjectId());
    }

    /**
     * The snackbar is returned so the caller can add an action or dismiss it early.
     */
    public Snackbar showSnackbarResource(View view, int resource, boolean longDuration) {
        Snackbar snackbar = Snackbar.make(view, resource, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.show();
        return snackbar;
    }

    /** Called when the network comes back after it was lost while this screen was in front. */
    public void onNetworkConnected() {
    }

    /**
     * A push that arrived while this screen is in front; a new chat message shows its in-app
     * banner unless it belongs to the chat on screen.
     */
    public void handlePushData(JSONObject data) {
        // Other push types, and a new message without a messageId, are ignored here.
        if ("newMessage".equals(data.optString("type")) && data.has("messageId"))
            new ChatMessageHandler(this).handleChatNotification(data.optString("messageId"), shownChat);
    }

    /**
     * Runs after onCreate and onStart, so the content view set in onCreate already holds the
     * drawer layout and the banner container these look up.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isDrawerEnabled())
            drawerMenu = new DrawerMenu(this);
        if (hasBanner())
            showBanner();
    }

    /** The logged-in user is online from the first screen of the app that starts. */
    @Override
    protected void onStart() {
        // Order matters: this is read before super.onStart(), while onStop reads the same call
        // after super.onStop().
        boolean fromBackground = com.e.a.a_2.a().b();
        super.onStart();
        if (fromBackground && User.isLoggedIn())
            User.getCurrentUser().markOnline();
    }

    /** When the last screen of the app stops, the app is in the background: the user is offline. */
    @Override
    protected void onStop() {
        super.onStop();
        if (com.e.a.a_2.a().b() && User.isLoggedIn())
            User.getCurrentUser().markOffline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes go to handlePushData on the main thread, since it may show views.
        PushRegistry.registerCallback(new PushRegistry.PushCallback() {
            @Override
            public void onPush(final JSONObject push) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlePushData(push);
                    }
                });
            }
        });
        // Registered here and unregistered in onPause; the two must stay paired, as unregistering
        // a receiver that is not registered throws.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (User.isLoggedIn())
            Application.getInstance().subscribeRealtime(User.getCurrentUser());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback set in onResume is replaced with null here, so a screen that is not in
        // front handles no pushes.
        PushRegistry.registerCallback(null);
        unregisterReceiver(networkReceiver);
    }
}
