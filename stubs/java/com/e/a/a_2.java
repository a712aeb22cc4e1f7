package com.e.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for an app-in-background helper (obfuscated, not served), under the names the app
 * calls: a(application) starts counting the started activities of that application, a() is the
 * instance, b() tells whether no activity of the app is started.
 */
public class a_2 implements Application.ActivityLifecycleCallbacks {

    private static final a_2 instance = new a_2();
    private int started;

    public static a_2 a() {
        return instance;
    }

    public static void a(Application application) {
        instance.started = 0;
        application.registerActivityLifecycleCallbacks(instance);
    }

    public boolean b() {
        return started == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
