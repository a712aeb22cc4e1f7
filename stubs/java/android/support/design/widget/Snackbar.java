/*
 * Shows the text as a Toast rather than as a bar at the bottom of the view, unlike the design
 * library's Snackbar; any duration other than LENGTH_LONG is shown and timed as short.
 */
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's Snackbar (not served): show() puts the text up as a Toast
 * on the next loop and tells the callbacks that it was shown, then dismissed once its time is up.
 */
public class Snackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final View view;
    private final CharSequence text;
    private final int duration;
    private final List<Callback> callbacks = new ArrayList<>();

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    public Snackbar addCallback(Callback callback) {
        callbacks.add(callback);
        return this;
    }

    public void show() {
        view.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(view.getContext(), text, duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                for (Callback callback : callbacks)
                    callback.onShown(Snackbar.this);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Callback callback : callbacks)
                            callback.onDismissed(Snackbar.this, Callback.DISMISS_EVENT_TIMEOUT);
                    }
                }, duration == LENGTH_LONG ? 2750 : 1500);
            }
        });
    }

    public static class Callback {
        public static final int DISMISS_EVENT_TIMEOUT = 2;

        public void onShown(Snackbar snackbar) {
        }

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }
}
