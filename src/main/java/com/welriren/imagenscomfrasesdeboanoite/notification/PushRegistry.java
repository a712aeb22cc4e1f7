/*
 * Installs one callback on both push sources, PushBroadcastReceiver and PushSubscriber, so a
 * single listener gets pushes from either. Passing null clears both.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification;

import org.json.JSONObject;

public class PushRegistry {

    public static void registerCallback(PushCallback callback) {
        PushBroadcastReceiver.setCallback(callback);
        PushSubscriber.setCallback(callback);
    }

    public interface PushCallback {
        void onPush(JSONObject push);
    }
}
