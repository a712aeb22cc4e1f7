package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ResourcesCompat (not served), which ShowcaseView calls.
 */
public class ResourcesCompat {

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        // Needs API 21; the library also serves older levels.
        return resources.getDrawable(id, theme);
    }
}
