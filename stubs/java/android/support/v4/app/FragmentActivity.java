package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (not served). Glide 3.7 asks whether a
 * context is one, so the class must exist; no activity of the app extends it.
 */
public class FragmentActivity extends Activity {
}
