/*
 * Listens on a Pusher presence channel and forwards each event's JSON payload to the same static
 * callback that PushRegistry also sets on PushBroadcastReceiver. Only onEvent does any work; the
 * subscription and presence hooks are left empty.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification;

import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSubscriber implements PresenceChannelEventListener {
    /**
     * This field is static, so every subscriber instance shares the listener most recently passed
     * through PushRegistry.registerCallback.
     */
    private static PushRegistry.PushCallback callback;

    public static void setCallback(PushRegistry.PushCallback newCallback) {
        callback = newCallback;
    }

    @Override
    public void onAuthenticationFailure(String s, Exception e) {

    }

    @Override
    public void onSubscriptionSucceeded(String s) {

    }

    @Override
    public void onUsersInformationReceived(String s, Set<User> set) {

    }

    @Override
    public void userSubscribed(String channel, User subscription) {

    }

    @Override
    public void userUnsubscribed(String s, User i) {

    }

    /**
     * Malformed JSON is logged and skipped. With no screen in front no callback is registered, and
     * the push is dropped, as PushBroadcastReceiver drops it.
     */
    @Override
    public void onEvent(String channel, String s1, String json) {
        try {
            // The channel and event name are not read. Every event delivered to this listener is
            // treated as a push payload.
            JSONObject push = new JSONObject(json);

            if (callback != null) { callback.onPush(push); }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
