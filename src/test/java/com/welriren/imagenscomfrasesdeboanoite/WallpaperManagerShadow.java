package com.welriren.imagenscomfrasesdeboanoite;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own WallpaperManager shadow can't load on SDK 35 (it names an SDK 36 class);
 * this one keeps the image that the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    /**
     * Static, so the test can read it after the app's call. It holds the whole of the last stream
     * that was set.
     */
    static byte[] image;

    @Implementation
    protected void setStream(InputStream in) throws IOException {
        image = in.readAllBytes();
    }
}
