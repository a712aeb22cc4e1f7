package com.renriza.customads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import com.renriza.customads.R;
import com.renriza.customads.ads.appoftheday.AppOfTheDayListener;
import com.renriza.customads.ads.interstitial.InterstitialActivity;
import com.renriza.customads.ads.interstitial.InterstitialListener;
import com.renriza.customads.ads.interstitial.simple.InterstitialAdData;
import com.renriza.customads.ads.interstitial.simple.InterstitialAdListener;
import com.renriza.customads.ads.interstitial.simple.InterstitialLoadListener;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.requests.loaders.AppOfTheDayLoader;
import com.renriza.customads.requests.loaders.InterstitialLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's entry: the host application calls init once, then the SDK's parts read the
 * application, the shared request parameters and the ad server's addresses from here.
 */
public class AdsSdk {

    /**
     * Set only by init. The URL builders below read it, so they fail on a null application before
     * init has run.
     */
    private static Application application;
    private static RequestParams requestParams;

    /**
     * Calling init again replaces the application and rebuilds the request parameters from it.
     */
    public static void init(Application app) {
        application = app;
        requestParams = new RequestParams(app);
    }

    public static Application getApplication() {
        return application;
    }

    public static RequestParams getRequestParams() {
        return requestParams;
    }

    /**
     * The ad server's address, a setting of the host app.
     */
    private static String serverUrl() {
        // Each URL below is this setting plus a path, so it must end with a slash: a setting
        // ending in "/api/" gives "/api/banner".
        return application.getString(R.string.custom_ads_server_url);
    }

    public static String getBannerUrl() {
        return serverUrl() + "banner";
    }

    public static String getInterstitialUrl() {
        return serverUrl() + "interstitial";
    }

    public static String getOfferwallUrl() {
        return serverUrl() + "offerwall";
    }

    public static String getDailyUrl() {
        return serverUrl() + "daily";
    }

    public static String getEventUrl() {
        return serverUrl() + "event";
    }

    public static String getErrorUrl() {
        return serverUrl() + "error";
    }

    public static String getReferrerUrl() {
        return serverUrl() + "referrer";
    }

    /**
     * Opens the list of the ad server's apps with a description and an action button, e.g.
     * "continue below to download" and "Download"; the listener hears what the user does.
     */
    public static void showAd(Activity activity, String description, String buttonText, InterstitialListener listener) {
        // Static hand-off set before the activity starts, since an intent can't carry a listener.
        // A later call overwrites it.
        InterstitialActivity.listListener = listener;
        activity.startActivity(new Intent(activity, InterstitialActivity.class)
                .putExtra(InterstitialActivity.EXTRA_DESCRIPTION, description)
                .putExtra(InterstitialActivity.EXTRA_BUTTON_TEXT, buttonText));
    }

    /**
     * Opens one full-screen ad. With showWhileLoading the screen opens at once with its progress
     * bar; otherwise the ad is loaded first and nothing opens when none is had.
     */
    public static void showInterstitial(final Activity activity, boolean showWhileLoading, final InterstitialAdListener listener) {
        // Set first, so the activity's fragment sees this listener whichever branch runs.
        InterstitialActivity.singleListener = listener;
        if (showWhileLoading) {
            // Cleared so an ad left from an earlier call is not handed to the new screen.
            InterstitialActivity.ad = null;
            activity.startActivity(new Intent(activity, InterstitialActivity.class));
            return;
        }
        InterstitialLoader.load(new InterstitialLoadListener() {
            @Override
            public void onLoaded(InterstitialAdData result) {
                // The activity takes the ad from this static field when it builds its fragment.
                InterstitialActivity.ad = result;
                activity.startActivity(new Intent(activity, InterstitialActivity.class));
            }

            @Override
            public void onFailed(ErrorInfo error) {
                // The listener may be null, and then a failed load is silent.
                if (listener != null)
                    listener.onAdError(error);
            }
        });
    }

    /**
     * Offers the app of the day in a dialog; with daily set, at most once a day.
     */
    public static void showAppOfTheDay(final Activity activity, final boolean daily) {
        // The local day as text, so equal strings mean the same local day.
        final String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        // Without daily the stored day is not checked, but it is still updated when the ad is
        // shown.
        if (daily && today.equals(AdPreferences.getInstance().getAppOfTheDayShownOn()))
            return;
        AppOfTheDayLoader.load(new AppOfTheDayListener() {
            @Override
            public void onLoaded(final AdModel ad) {
                // The load answers later, and by then the activity may be closing; in that case
                // neither the dialog nor the day's mark is set.
                if (activity.isFinishing())
                    return;
                // Marked before the dialog shows, so the day counts as used even if the user
                // closes it at once.
                AdPreferences.getInstance().setAppOfTheDayShownOn(today);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.custom_ads_app_of_the_day)
                        .setMessage(R.string.custom_ads_app_of_the_day_body)
                        .setPositiveButton(R.string.custom_ads_install_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ad.openAd(activity);
                            }
                        })
                        .setNegativeButton(R.string.custom_ads_close, null)
                        .show();
                // Reported when the dialog is shown, not when the user installs.
                ad.reportShown();
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    /**
     * The campaign parameters that go with a store link, so the install is credited to the ad.
     */
    public static HashMap<String, String> buildUtmParams(String adId) {
        HashMap<String, String> params = new HashMap<>();
        // The host app is the source and the ad's id is the campaign.
        params.put("utm_source", application.getPackageName());
        params.put("utm_medium", "customads");
        params.put("utm_campaign", adId);
        return params;
    }

    /**
     * What every request tells the ad server about the app and the device.
     */
    public static class RequestParams {

        /**
         * Filled once at init. Language and country are the defaults at that moment, so a later
         * locale change is not seen here.
         */
        private final Map<String, String> params = new HashMap<>();

        RequestParams(Application app) {
            params.put("packageName", app.getPackageName());
            params.put("language", Locale.getDefault().getLanguage());
            params.put("country", Locale.getDefault().getCountry());
            params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        }

        public Map<String, String> toMap() {
            // Returns the map itself, not a copy, so a caller's changes change these parameters.
            return params;
        }
    }
}
