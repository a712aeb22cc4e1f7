package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager (not served): it hands on to the
 * framework's FragmentManager of the activity.
 */
public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.FragmentManager getFrameworkManager() {
        return manager;
    }
}
