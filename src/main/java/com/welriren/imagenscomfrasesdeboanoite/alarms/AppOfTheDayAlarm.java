package com.welriren.imagenscomfrasesdeboanoite.alarms;

import android.content.Context;
import android.content.SharedPreferences;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;

import java.util.Date;

/**
 * Whether the app-of-the-day alarm is on; while it is, it counts as one unread item. It is on
 * until the app of the day's screen has been opened that day.
 */
public class AppOfTheDayAlarm {

    private static final String OPENED_ON = "openedOn";

    public static boolean isAlarmEnabled() {
        // With no stored day, e.g. before the first opening, the alarm is on.
        return !today().equals(preferences().getString(OPENED_ON, null));
    }

    /** The app of the day's screen was opened: the alarm is off for the rest of the day. */
    public static void setOpenedToday() {
        preferences().edit().putString(OPENED_ON, today()).apply();
    }

    private static SharedPreferences preferences() {
        // A separate file from the SDK's "customAds", which keeps its own shown day.
        return Application.getAppContext().getSharedPreferences("appOfTheDay", Context.MODE_PRIVATE);
    }

    private static String today() {
        // The local day as text, so the alarm comes back when the local date changes.
        return DateUtils.format(new Date(), "yyyy-MM-dd");
    }
}
