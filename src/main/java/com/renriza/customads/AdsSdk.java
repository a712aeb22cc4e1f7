package com.renriza.customads;

import android.app.Application;
import android.os.Build;

import com.renriza.customads.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's entry: the host application calls init once, then the SDK's parts read the
 * application, the shared request parameters and the ad server's addresses from here.
 */
public class AdsSdk {

    private static Application application;
    private static RequestParams requestParams;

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
     * The campaign parameters that go with a store link, so the install is credited to the ad.
     */
    public static HashMap<String, String> buildUtmParams(String adId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("utm_source", application.getPackageName());
        params.put("utm_medium", "customads");
        params.put("utm_campaign", adId);
        return params;
    }

    /**
     * What every request tells the ad server about the app and the device.
     */
    public static class RequestParams {

        private final Map<String, String> params = new HashMap<>();

        RequestParams(Application app) {
            params.put("packageName", app.getPackageName());
            params.put("language", Locale.getDefault().getLanguage());
            params.put("country", Locale.getDefault().getCountry());
            params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        }

        public Map<String, String> toMap() {
            return params;
        }
    }
}
