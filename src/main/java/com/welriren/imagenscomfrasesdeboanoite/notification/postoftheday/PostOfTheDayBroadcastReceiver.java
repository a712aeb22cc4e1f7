/*
 * Handles two kinds of broadcast. After boot, it re-registers the alarm from the stored setting.
 * Any other broadcast, such as the alarm firing, shows the post-of-the-day notification through
 * PushNotifier.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.postoftheday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.PushNotifier;

public class PostOfTheDayBroadcastReceiver extends BroadcastReceiver {

    private PostOfTheDayScheduler scheduler;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.scheduler = new PostOfTheDayScheduler(context);

        // Se vem do boot...
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            this.scheduler.scheduleIfEnabled();
        }

        else {
            reschedule();
        }
    }

    /**
     * Only shows the notification; the repeating alarm set by the scheduler is not registered
     * again here.
     */
    public void reschedule() {
        PushNotifier.showPostOfTheDay(this.context);
    }

}
