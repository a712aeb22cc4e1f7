package com.welriren.imagenscomfrasesdeboanoite.notification;

import com.d.a.a.e;
import com.d.a.a.i;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the three-string callback below does anything; the other listener methods are left empty on
 * purpose.
 */
public class PushSubscriber implements e {
    private static PushRegistry.PushCallback callback;

    public static void setCallback(PushRegistry.PushCallback newCallback) {
        callback = newCallback;
    }

    @Override
    public void a(String s, Exception e) {

    }

    @Override
    public void a(String s) {

    }

    @Override
    public void a(String s, Set<i> set) {

    }

    @Override
    public void a(String channel, i subscription) {

    }

    @Override
    public void b(String s, i i) {

    }

    /**
     * Malformed JSON is logged and skipped, but the callback must be registered before messages
     * arrive, since it is called without a null check.
     */
    @Override
    public void a(String channel, String s1, String json) {
        try {
            JSONObject push = new JSONObject(json);

            callback.onPush(push);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
