package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity (not served), on the framework's Activity:
 * the support action bar is the framework's, set from a Toolbar.
 */
public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call; the library returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
