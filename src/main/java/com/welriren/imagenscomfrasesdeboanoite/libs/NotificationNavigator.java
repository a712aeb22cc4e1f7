package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a notification's web address in the browser.
 */
public class NotificationNavigator {

    public static void openUrl(Context context, String url) {
        // NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
