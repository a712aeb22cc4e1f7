package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.Activity;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.AdLoadCallback;

/**
 * The storage permission request of PermissionHelper, answering through an AdLoadCallback.
 */
public class PermissionHelper2 extends PermissionHelper {

    public PermissionHelper2(Activity activity) {
        super(activity);
    }

    public static boolean hasPermissions() {
        return granted(Application.getAppContext());
    }

    public void setCallback(final AdLoadCallback callback) {
        setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                callback.onLoaded(granted);
            }
        });
    }

    public void request() {
        requestPermission();
    }
}
