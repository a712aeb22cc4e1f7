/*
 * Receives Parse push broadcasts and reads the intent's "com.parse.Data" extra into a JSONObject.
 * Depending on a check, it either shows a system notification through PushNotificationHandler or
 * hands the payload to the one static callback that PushRegistry installs. A tap on the
 * notification goes through the same handler's openNotification.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification;

import android.content.Context;
import android.content.Intent;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.PushNotificationHandler;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {
    /**
     * This field is static, so every receiver instance shares the listener most recently set.
     * While it is null, pushes on the callback path are dropped.
     */
    private static PushRegistry.PushCallback callback;

    public static void setCallback(PushRegistry.PushCallback newCallback) {
        callback = newCallback;
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        JSONObject push = parsePushData(intent);

        // The result of this check decides between showing a system notification and delivering
        // the push to the registered callback.
        if (com.e.a.a_2.a().b()) {
            new PushNotificationHandler(context, intent, push).showNotification();
            Application.logMessage("NOTIFICATION RECEIVED");
            Application.logMessage(push.toString());
        } else {
            if (callback != null) { callback.onPush(push); }
        }
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        JSONObject push = parsePushData(intent);

        new PushNotificationHandler(context, intent, push).openNotification();
    }

    /**
     * If parsing fails, the exception is printed and the empty object made first is returned, so
     * callers always get a JSONObject and never null.
     */
    private JSONObject parsePushData(Intent intent) {
        JSONObject parsed = new JSONObject();
        try {
            parsed = new JSONObject(intent.getExtras().getString("com.parse.Data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsed;
    }
}
