/*
 * Fetches the app-of-the-day ad from the daily URL, parses the JSON into AppOfTheDayAd, requires
 * adId and directUrl, and delivers an AdModel to the listener on the main thread. Network
 * failures, parse exceptions and validation errors all go through deliverError. That method both
 * notifies the listener on the main thread and sends the error to ErrorReporter.
 */
package com.renriza.customads.requests.loaders;

import android.os.Handler;

import com.google.gson.Gson;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.appoftheday.AppOfTheDayListener;
import com.renriza.customads.util.RequestValidator;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.error.ErrorReporter;
import com.renriza.customads.requests.ApiRequest;
import com.renriza.customads.requests.objects.AppOfTheDayAd;

public class AppOfTheDayLoader {

    public static void load(final AppOfTheDayListener listener) {
        new ApiRequest(AdsSdk.getDailyUrl()).setListener(new ApiRequest.ResponseCallback() {
            @Override
            public void onResponse(String body, Exception error) {
                // The network callback runs off the main thread, so every listener call is posted
                // to the main looper rather than made here.
                if (error != null) {
                    ErrorInfo errorRequest = new ErrorInfo("CAAppOfTheDayRequest", "createRequest", error.getMessage());
                    deliverError(listener, errorRequest);
                } else {
                    try {
                        final Handler handler = new Handler(AdsSdk.getApplication().getMainLooper());
                        // Gson parses a null body to null, and the field reads below then throw a
                        // NullPointerException that the catch turns into an error.
                        AppOfTheDayAd adRequest = new Gson().fromJson(body, AppOfTheDayAd.class);
                        ErrorInfo errorRequest = new RequestValidator("CAAppOfTheDayRequest")
                                .check("adId", adRequest.adId)
                                .check("directUrl", adRequest.directUrl)
                                .getError();
                        if (errorRequest != null) {
                            deliverError(listener, errorRequest);
                        } else {
                            // marketUrl is not validated and may be null in the model.
                            final AdModel model = new AdModel(adRequest.adId, adRequest.marketUrl, adRequest.directUrl);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onLoaded(model);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ErrorInfo errorRequest = new ErrorInfo("CAAppOfTheDayRequest", "createRequest", ex.getMessage());
                        deliverError(listener, errorRequest);
                    }
                }
            }
        }).execute();
    }

    /**
     * The listener may be null; the error is still reported, subject to the AdPreferences flag
     * checked in ErrorReporter.send.
     */
    private static void deliverError(final AppOfTheDayListener listener, final ErrorInfo error) {
        Handler uiHandler = new Handler(AdsSdk.getApplication().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        new ErrorReporter(error).send();
    }

}
