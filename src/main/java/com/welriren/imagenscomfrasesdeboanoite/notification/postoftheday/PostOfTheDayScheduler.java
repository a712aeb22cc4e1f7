/*
 * Keeps the post-of-the-day frequency in private SharedPreferences and turns it into a repeating
 * AlarmManager broadcast to PostOfTheDayBroadcastReceiver. enable and disable store 1 or 0 and
 * then run scheduleAlarm again. For 0, scheduleAlarm cancels the alarm; for 1, 2 or 3 it sets a
 * daily, weekly or hourly alarm. The same request code and intent are used everywhere, so
 * isScheduled checks the very PendingIntent that scheduleAlarm creates.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.postoftheday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welriren.imagenscomfrasesdeboanoite.libs.RandomHelper;

import java.util.Calendar;

public class PostOfTheDayScheduler {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private final static String PREF_KEY = "notificationPostOfTheDay";

    /**
     * Chosen once when the class loads, so every schedule in this process uses the same minute,
     * while a new process may pick another.
     */
    private final static int minute = RandomHelper.randomInt(0, 59);

    // ----------------------------------------
    // Constructors
    // ----------------------------------------

    public PostOfTheDayScheduler(Context context) {
        this.preferences = context.getSharedPreferences(PREF_KEY, context.MODE_PRIVATE);
        this.context = context;
        this.editor = this.preferences.edit();
        // The editor is kept and reused by enable and disable, each of which commits its own
        // change.
        this.editor.commit();
    }

    // -------------------------------------
    // State
    // -------------------------------------

    /**
     * Schedule the alarm only if the user has it enabled
     */
    public void scheduleIfEnabled() {
        if (getFrequency() != 0) {
            scheduleAlarm();
        }
    }

    /**
     * Enable the post of the day feature
     */
    public void enable() {
        this.editor.putInt(PREF_KEY, 1);
        this.editor.commit();

        scheduleAlarm();
    }

    /**
     * Disable the post of the day feature
     */
    public void disable() {
        this.editor.putInt(PREF_KEY, 0);
        this.editor.commit();

        scheduleAlarm();
    }

    /**
     * Get the current frequency
     */
    public int getFrequency() {
        // With no stored value the frequency is 1, so daily is the default, and scheduleIfEnabled
        // schedules it after the first boot.
        return preferences.getInt(PREF_KEY, 1);
    }

    /**
     * Check if the alarm is scheduled
     */
    public boolean isScheduled() {
        Intent intent = new Intent(context, PostOfTheDayBroadcastReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; after disable, that
        // intent has been cancelled, so this reports false.
        boolean isOn = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;

        return isOn;
    }

    // -------------------------------------
    // Routine
    // -------------------------------------

    private void scheduleAlarm() {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PostOfTheDayBroadcastReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this intent and request code
        // 0 with a fresh one, which the alarm calls below register.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        switch (getFrequency()) {
            case 0: // never
                alarmMgr.cancel(alarmIntent);
                alarmIntent.cancel();

                break;

            case 1: // daily
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 15);

                // If 09:MM:15 has already passed today, the first alarm moves one day ahead. With
                // minute 20 at 10:30, it first fires tomorrow at 09:20:15 and then every day.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + (1000 * 60 * 60 * 24));
                }

                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

                break;

            case 2: // weekly
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 15);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    // A Sunday 09:MM:15 that has already passed is pushed one week ahead before
                    // the weekly repeat starts.
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + (1000L * 60 * 60 * 24 * 7));
                }

                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, alarmIntent);

                break;

            case 3: // hourly
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 15);

                // Only the minute and second are set, so the next run is at MM:15 of this hour, or
                // of the next hour if that time has passed. With minute 20 at 10:30, it first
                // fires at 11:20:15.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + (1000 * 60 * 60));
                }

                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, alarmIntent);

                break;
        }
    }
}
