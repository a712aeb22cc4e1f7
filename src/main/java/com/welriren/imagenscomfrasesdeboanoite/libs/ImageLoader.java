package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts images from the backend into views, and an image file on the home screen.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView view) {
        // Glide ties the request to the lifecycle of the given context.
        Glide.with(context).load(url).into(view);
    }

    public static void setAsWallpaper(Context context, Uri image) throws IOException {
        // The stream is closed once the wallpaper is set, or when setting it fails.
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            WallpaperManager.getInstance(context).setStream(in);
        }
    }
}
