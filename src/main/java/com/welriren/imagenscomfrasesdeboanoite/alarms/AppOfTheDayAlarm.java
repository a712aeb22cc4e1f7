package com.welriren.imagenscomfrasesdeboanoite.alarms;

import android.content.Context;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;

/**
 * Whether the app-of-the-day alarm is on; while it is, it counts as one unread item.
 */
public class AppOfTheDayAlarm {

    public static boolean isAlarmEnabled() {
        return Application.getAppContext().getSharedPreferences("appOfTheDay", Context.MODE_PRIVATE)
                .getBoolean("alarmEnabled", false);
    }
}
