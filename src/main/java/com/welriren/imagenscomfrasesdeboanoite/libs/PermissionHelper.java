/*
 * Each helper takes its own request code from a static counter, so several helpers in one activity
 * can tell their results apart. requestPermission answers at once when both storage permissions
 * are held and otherwise asks the system. The host must pass the system's answer into
 * onRequestPermissionsResult, which reports it only for this helper's code.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;

/**
 * Asks for the storage permissions that downloading, sharing and picking images need, and tells
 * its callback whether they were granted.
 */
public class PermissionHelper {

    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The first helper created gets code 3001, the next 3002, and so on for the life of the
     * process.
     */
    private static int lastRequestCode = 3000;

    private final Activity activity;
    private PermissionCallback callback;
    private final int requestCode = ++lastRequestCode;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermissions() {
        return granted(Application.getAppContext());
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /** Tells the callback at once when the permissions are held, else asks the user. */
    public void requestPermission() {
        // The callback must be set before this call; the granted path calls it without a null
        // check.
        if (granted(activity))
            callback.onResult(true);
        else
            activity.requestPermissions(PERMISSIONS, this.requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || callback == null)
            return;
        // An empty result array counts as denied; otherwise every entry must be PERMISSION_GRANTED
        // for the answer to be true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        callback.onResult(granted);
    }

    static boolean granted(android.content.Context context) {
        // Returns false at the first permission not held, so both permissions are required.
        for (String permission : PERMISSIONS)
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}
