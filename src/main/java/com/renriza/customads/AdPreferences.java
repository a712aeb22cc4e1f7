package com.renriza.customads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings on the device; the ad server turns error reporting on.
 */
public class AdPreferences {

    /**
     * Built on first use from AdsSdk's application, so AdsSdk.init has to run before the first
     * call.
     */
    private static AdPreferences instance;

    private final SharedPreferences preferences;

    private AdPreferences(Context context) {
        preferences = context.getSharedPreferences("customAds", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads can't each build their own instance.
     */
    public static synchronized AdPreferences getInstance() {
        if (instance == null) instance = new AdPreferences(AdsSdk.getApplication());
        return instance;
    }

    public boolean isErrorReportingEnabled() {
        // Off until something sets it.
        return preferences.getBoolean("errorReporting", false);
    }

    public void setErrorReportingEnabled(boolean enabled) {
        preferences.edit().putBoolean("errorReporting", enabled).apply();
    }

    /** The day (yyyy-MM-dd) the app of the day was last offered. */
    public String getAppOfTheDayShownOn() {
        return preferences.getString("appOfTheDayShownOn", null);
    }

    public void setAppOfTheDayShownOn(String day) {
        preferences.edit().putString("appOfTheDayShownOn", day).apply();
    }
}
