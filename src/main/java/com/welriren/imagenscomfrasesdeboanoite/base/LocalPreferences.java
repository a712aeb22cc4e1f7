/*
 * Each accessor reads or writes one boolean in a private SharedPreferences file, fetched again on
 * every call through the application context. Writes use apply, so they reach disk in the
 * background. Both notification switches default to on and the shortcut flag to off.
 */
package com.welriren.imagenscomfrasesdeboanoite.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept on the device only.
 */
public class LocalPreferences {

    private static final String NAME = "localPreferences";

    private static SharedPreferences preferences() {
        return Application.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * True the first time it is asked on this device, false after that.
     */
    public static boolean isFirstLaunch() {
        // The flag flips on the first read, so a second call in the same launch already returns
        // false and only the first caller ever sees true.
        boolean first = preferences().getBoolean("firstLaunch", true);
        if (first) preferences().edit().putBoolean("firstLaunch", false).apply();
        return first;
    }

    public static boolean isNewsNotification() {
        return preferences().getBoolean("newsNotification", true);
    }

    public static void setNewsNotification(boolean enabled) {
        preferences().edit().putBoolean("newsNotification", enabled).apply();
    }

    public static boolean isNewFeedPostNotification() {
        return preferences().getBoolean("newFeedPostNotification", true);
    }

    public static void setNewFeedPostNotification(boolean enabled) {
        preferences().edit().putBoolean("newFeedPostNotification", enabled).apply();
    }

    public static boolean isWallpapersShortcutCreated() {
        // Stays false until markWallpapersShortcutCreated stores true, and no method here sets it
        // back.
        return preferences().getBoolean("wallpapersShortcutCreated", false);
    }

    public static void markWallpapersShortcutCreated() {
        preferences().edit().putBoolean("wallpapersShortcutCreated", true).apply();
    }
}
