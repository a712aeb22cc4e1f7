package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system's share sheet for a text or an image; the result comes back with the given
 * request code.
 */
public class ShareHelper {

    public static void share(Activity activity, int requestCode, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with no title, shown even when the user has a default app for this type.
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public static void share(Activity activity, int requestCode, Uri image) {
        // Any app that takes images can offer itself; the image goes as EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
