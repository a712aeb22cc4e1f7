/*
 * Fetches a JSON array of ads for the interstitial list and keeps those with adId, title,
 * directUrl and imageUrl all set. The resulting AdModel list goes to the callback on the main
 * thread. The URL is the offerwall URL unless loadFrom has stored another one in the static
 * baseUrl. Request and parse failures go through deliverError, which notifies the callback on the
 * main thread and sends the error to ErrorReporter.
 */
package com.renriza.customads.requests.loaders;

import android.os.Handler;

import com.google.gson.Gson;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.interstitial.AppListCallback;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.error.ErrorReporter;
import com.renriza.customads.requests.ApiRequest;
import com.renriza.customads.requests.objects.base.NormalAd;

import java.util.ArrayList;
import java.util.List;

public class InterstitialListLoader {

    /**
     * Shared across all calls in the process: once loadFrom sets it, every later load uses that
     * URL too, and nothing here resets it to null.
     */
    private static String baseUrl = null;

    public static void loadFrom(String url, AppListCallback callback) {
        InterstitialListLoader.baseUrl = url;
        load(callback);
    }

    public static void load(final AppListCallback callback) {
        final String url;
        String defaultUrl = AdsSdk.getOfferwallUrl();
        if (baseUrl != null) {
            url = baseUrl;
        } else {
            url = defaultUrl;
        }
        new ApiRequest(url).setListener(new ApiRequest.ResponseCallback() {
            @Override
            public void onResponse(String body, Exception error) {
                if (error != null) {
                    ErrorInfo errorRequest = new ErrorInfo("CAInterstitialListWithActionRequest", "createRequest", error.getMessage());
                    deliverError(callback, errorRequest);
                } else {
                    try {
                        final Handler handler = new Handler(AdsSdk.getApplication().getMainLooper());
                        NormalAd[] adRequests = new Gson().fromJson(body, NormalAd[].class);
                        final List<AdModel> models = new ArrayList<>();
                        // Incomplete entries are dropped silently, so a response whose entries all
                        // lack a field still succeeds with an empty list; marketUrl and
                        // description may be null. A null body parses to null and makes this loop
                        // throw, which the catch reports.
                        for (NormalAd adRequest : adRequests) {
                            if (adRequest.adId != null && adRequest.title != null && adRequest.directUrl != null && adRequest.imageUrl != null) {
                                AdModel model = new AdModel(adRequest.adId, adRequest.title, adRequest.marketUrl, adRequest.directUrl, adRequest.imageUrl);
                                model.setDescription(adRequest.description);
                                models.add(model);
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onAppsLoaded(models);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ErrorInfo errorRequest = new ErrorInfo("CAInterstitialListWithActionRequest", "createRequest", ex.getMessage());
                        deliverError(callback, errorRequest);
                    }
                }
            }
        }).execute();
    }

    /**
     * The callback may be null; the error is still reported, subject to the AdPreferences flag
     * checked in ErrorReporter.send.
     */
    private static void deliverError(final AppListCallback callback, final ErrorInfo error) {
        Handler uiHandler = new Handler(AdsSdk.getApplication().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        new ErrorReporter(error).send();
    }

}
