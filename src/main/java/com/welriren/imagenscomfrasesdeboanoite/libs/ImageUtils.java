/*
 * Both conversions use the system display density and round to the nearest pixel. At density 2.0,
 * 10 dp gives 20 px, and 15 px gives 8 dp because 7.5 rounds up.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.content.res.Resources;

/**
 * Converts between the screen's pixels and density-independent pixels.
 */
public class ImageUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
