/*
 * Per-user settings model. Most members read and write fields of this Parse object (discovery
 * filters, notification toggles, chat auto-download flags), and these take effect only once the
 * object is saved. The static members use on-device state instead: the daily notification goes
 * through PostOfTheDayScheduler, and sound and vibrate go through LocalPreferences, so they need
 * no Settings instance. applyAgeDefaults derives the discovery age range from the current user's
 * birthday.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;
import com.welriren.imagenscomfrasesdeboanoite.base.LocalPreferences;
import com.welriren.imagenscomfrasesdeboanoite.notification.postoftheday.PostOfTheDayScheduler;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@ParseClassName("Settings")
public class Settings extends ParseObject {

    /**
     * Starts from a range of 18 to 55 with 35 as the fallback upper bound; with no birthday the
     * result is 18 to 35.
     */
    public void applyAgeDefaults() {
        int ageMin = 18;
        int ageMax = 55;
        int defaultAge = 35;
        if(User.getCurrentUser().getBirthday() != null) {
            // Age in whole years: the day difference divided by 365, with long division dropping
            // the remainder.
            long age = DateUtils.getDateDiff(
                    User.getCurrentUser().getBirthday(),
                    new Date(),
                    TimeUnit.DAYS
            ) / 365;
            // The range becomes age minus 6 to age plus 6, clamped to 18 below and 55 above. Age
            // 30 gives 24 to 36, age 20 gives 18 to 26, and age 60 gives 54 to 55.
            int ageMinOffset = 6;
            int ageMaxOffset = 6;
            if(age - ageMinOffset >= ageMin) {
                ageMin = (int) age - ageMinOffset;
            }
            // Compares with ageMin as updated above. For ages under 12 this fails and the upper
            // bound stays 35, so age 10 gives 18 to 35.
            if(age + ageMaxOffset >= ageMin) {
                defaultAge = (int) age + ageMaxOffset;
            }
            // Keeps 55 as the cap when the derived bound is larger.
            if(defaultAge <= ageMax) {
                ageMax = defaultAge;
            }
        } else {
            ageMax = defaultAge;
        }
        // Only puts the values; saving is left to the caller.
        setDiscoveryShowAgeMin(ageMin);
        setDiscoveryShowAgeMax(ageMax);
    }

    public void setDiscoveryEnable(boolean discoveryMode) {
        put("discoveryEnable", discoveryMode);
    }

    /**
     * Parse getBoolean returns false for an unset field, so a fresh settings object reads every
     * flag here as off.
     */
    public boolean isDiscoveryEnable() {
        return getBoolean("discoveryEnable");
    }

    public void setDiscoveryShowMen(boolean discoveryShowMen) {
        put("discoveryShowMen", discoveryShowMen);
    }

    public boolean isDiscoveryShowMen() {
        return getBoolean("discoveryShowMen");
    }
    
    public void setDiscoveryShowWomen(boolean discoveryShowWomen) {
        put("discoveryShowWomen", discoveryShowWomen);
    }

    public boolean isDiscoveryShowWomen() {
        return getBoolean("discoveryShowWomen");
    }

    public void setDiscoverySearchLocation(String discoverySearchLocation) {
        put("discoverySearchLocation", discoverySearchLocation);
    }

    public String getDiscoverySearchLocation() {
        return getString("discoverySearchLocation");
    }

    public void setDiscoveryShowAgeMin(int discoveryShowAgeMin) {
        put("discoveryShowAgeMin", discoveryShowAgeMin);
    }

    /**
     * Reads 0 when the field was never set, such as before applyAgeDefaults has run.
     */
    public int getDiscoveryShowAgeMin() {
        return getInt("discoveryShowAgeMin");
    }

    public void setDiscoveryShowAgeMax(int discoveryShowAgeMax) {
        put("discoveryShowAgeMax", discoveryShowAgeMax);
    }

    public int getDiscoveryShowAgeMax() {
        return getInt("discoveryShowAgeMax");
    }

    public void setNotificationMessages(boolean notificationMessages) {
        put("notificationMessages", notificationMessages);
    }

    public boolean isNotificationMessages() {
        return getBoolean("notificationMessages");
    }

    public void setNotificationLikes(boolean notificationLikes) {
        put("notificationLikes", notificationLikes);
    }

    public boolean isNotificationLikes() {
        return getBoolean("notificationLikes");
    }

    public void setNotificationComments(boolean notificationComments) {
        put("notificationComments", notificationComments);
    }

    public boolean isNotificationComments() {
        return getBoolean("notificationComments");
    }

    public void setNotificationShares(boolean notificationShares) {
        put("notificationShares", notificationShares);
    }

    public boolean isNotificationShares() {
        return getBoolean("notificationShares");
    }

    public void setNotificationNewFollower(boolean notificationNewFollower) {
        put("notificationNewFollower", notificationNewFollower);
    }

    public boolean isNotificationNewFollower() {
        return getBoolean("notificationNewFollower");
    }

    public void setNotificationFollowerNewFeedPost(boolean notificationFollowerNewFeedPost) {
        put("notificationFollowerNewFeedPost", notificationFollowerNewFeedPost);
    }

    public boolean isNotificationFollowerNewFeedPost() {
        return getBoolean("notificationFollowerNewFeedPost");
    }

    public void setNotificationProfileVisited(boolean notificationProfileVisited) {
        put("notificationProfileVisited", notificationProfileVisited);
    }

    public boolean isNotificationProfileVisited() {
        return getBoolean("notificationProfileVisited");
    }

    /**
     * Not stored on this Parse object. Each call builds a new scheduler from the application
     * context and enables or disables it.
     */
    public static void setDailyNotification(boolean enabled) {
        PostOfTheDayScheduler scheduler = new PostOfTheDayScheduler(Application.getAppContext());
        if (enabled) {
            scheduler.enable();
        } else {
            scheduler.disable();
        }
    }

    public static boolean isDailyNotificationEnabled() {
        // Any non-zero frequency counts as enabled, so the state lives in the scheduler and not in
        // this object.
        return new PostOfTheDayScheduler(Application.getAppContext()).getFrequency() != 0;
    }

    public static void setSoundEnabled(boolean enabled) {
        // Backed by the on-device news-notification preference rather than a Parse field.
        LocalPreferences.setNewsNotification(enabled);
    }

    public static boolean isSoundEnabled() {
        return LocalPreferences.isNewsNotification();
    }

    public static void setVibrateEnabled(boolean enabled) {
        // Backed by the on-device new-feed-post-notification preference rather than a Parse field.
        LocalPreferences.setNewFeedPostNotification(enabled);
    }

    public static boolean isVibrateEnabled() {
        return LocalPreferences.isNewFeedPostNotification();
    }

    public void setChatPhotoAutoDownload(boolean chatPhotoAutoDownload) {
        put("chatPhotoAutoDownload", chatPhotoAutoDownload);
    }

    public void setChatVideoAutoDownload(boolean chatVideoAutoDownload) {
        put("chatVideoAutoDownload", chatVideoAutoDownload);
    }

    /**
     * Returns false when the field is unset.
     */
    public boolean isChatVideoAutoDownload() {
        return getBoolean("chatVideoAutoDownload");
    }
}
