package com.bumptech.glide;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Glide keeps one instance for the process, made with the first test's Application; each test
 * lets it go so that the next one gets its own. Image downloads still running on AsyncTask's
 * serial executor finish first (they wait on the main looper), else they would block the next
 * test's downloads.
 */
public class GlideTestReset {

    public static void reset() {
        final AtomicBoolean drained = new AtomicBoolean();
        // The marker runs only after every task queued before it on the serial executor, so its
        // flag means the queue has drained.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        // At most 400 rounds of 25 ms, about 10 s. Glide is torn down either way.
        for (int i = 0; i < 400 && !drained.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        Glide.tearDown();
    }
}
