package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat (not served).
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        // Needs API 23; the library also serves older levels.
        return context.getColor(id);
    }
}
