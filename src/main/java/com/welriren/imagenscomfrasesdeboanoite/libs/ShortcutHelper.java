/*
 * Builds a launcher shortcut whose intent opens WallpapersTabsActivity and passes it to
 * ShortcutManager's pin request. The launcher decides whether and how to ask the user, and because
 * the callback is null the app hears nothing of the outcome.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.WallpapersTabsActivity;

/**
 * Asks the launcher to pin a home-screen shortcut to the wallpapers.
 */
public class ShortcutHelper {

    public static void addShortcut(Activity activity) {
        // ShortcutInfo needs an intent that has an action set, so ACTION_MAIN is given here.
        Intent intent = new Intent(activity, WallpapersTabsActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, "wallpapers")
                .setShortLabel(activity.getString(R.string.wallpapers))
                .setIcon(Icon.createWithResource(activity, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        activity.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
    }
}
