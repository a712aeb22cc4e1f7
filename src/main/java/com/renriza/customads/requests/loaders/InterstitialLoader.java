/*
 * Loads a single interstitial ad by requesting the interstitial URL, parsing the JSON into
 * InterstitialAd and requiring five fields. It then builds an AdModel and downloads its logo,
 * preview and CTA images through MultiImageLoader. Only once every image has loaded, or had a null
 * URL, is an InterstitialAdData posted to the listener on the main thread. Network, parse,
 * validation and image download failures all go through deliverError. That method posts onFailed
 * to the main thread and sends the error to ErrorReporter.
 */
package com.renriza.customads.requests.loaders;

import android.os.Handler;

import com.google.gson.Gson;
import com.renriza.customads.AdPreferences;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.interstitial.simple.InterstitialAdData;
import com.renriza.customads.ads.interstitial.simple.InterstitialLoadListener;
import com.renriza.customads.util.RequestValidator;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.error.ErrorReporter;
import com.renriza.customads.imageloader.MultiImageLoader;
import com.renriza.customads.requests.ApiRequest;
import com.renriza.customads.requests.objects.InterstitialAd;

import java.util.HashMap;

public class InterstitialLoader {

    public static void load(final InterstitialLoadListener listener) {
        new ApiRequest(AdsSdk.getInterstitialUrl()).setListener(new ApiRequest.ResponseCallback() {
            @Override
            public void onResponse(String body, Exception error) {
                if (error == null) {
                    try {
                        final Handler handler = new Handler(AdsSdk.getApplication().getMainLooper());
                        InterstitialAd adRequest = new Gson().fromJson(body, InterstitialAd.class);
                        // ctaImageUrl and marketUrl are not validated; a null CTA image URL yields
                        // a null cta bitmap instead of a failure.
                        ErrorInfo errorRequest = new RequestValidator("CAInterstitialSimpleRequest")
                                .check("adId", adRequest.adId)
                                .check("title", adRequest.title)
                                .check("directUrl", adRequest.directUrl)
                                .check("imageUrl", adRequest.imageUrl)
                                .check("previewUrl", adRequest.previewUrl)
                                .getError();
                        if (errorRequest != null) {
                            deliverError(listener, errorRequest);
                        } else {
                            // turn error reporting on when the server asks for it
                            if (adRequest.errorReporting) {
                                // Only true is written, so a false from the server leaves an
                                // earlier setting in place. Because this runs before the images
                                // load, an image failure in this same load is reported if the
                                // server turned reporting on.
                                AdPreferences.getInstance().setErrorReportingEnabled(adRequest.errorReporting);
                            }
                            final AdModel model = new AdModel(adRequest.adId, adRequest.title, adRequest.marketUrl, adRequest.directUrl, adRequest.imageUrl, adRequest.previewUrl);
                            model.setDescription(adRequest.description);
                            model.setCtaText(adRequest.ctaTitle);
                            model.setCtaImageUrl(adRequest.ctaImageUrl);
                            // load every image before delivering the ad
                            HashMap<String, String> images = new HashMap<>();
                            images.put("logo", model.getLogoUrl());
                            images.put("preview", model.getBannerUrl());
                            images.put("cta", model.getCtaImageUrl());
                            new MultiImageLoader(images, new MultiImageLoader.LoadListener() {
                                @Override
                                public void onComplete(MultiImageLoader.ImageCache images, ErrorInfo error) {
                                    // On failure this error is MultiImageLoader's own download
                                    // ErrorInfo, passed on unchanged. The first failing image ends
                                    // the load, and the remaining results are ignored.
                                    if (error == null) {
                                        final InterstitialAdData data = new InterstitialAdData(model, images.get("logo"), images.get("preview"), images.get("cta"));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // onLoaded runs without a null check, unlike
                                                // onFailed, so listener must not be null.
                                                listener.onLoaded(data);
                                            }
                                        });
                                    } else {
                                        deliverError(listener, error);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Exceptions thrown while parsing, validating or starting the image loads
                        // end up here; a null body from the server parses to null and fails on the
                        // first field read.
                        ErrorInfo errorRequest = new ErrorInfo("CAInterstitialSimpleRequest", "createRequest", ex.getMessage());
                        deliverError(listener, errorRequest);
                    }
                } else {
                    ErrorInfo errorRequest = new ErrorInfo("CAInterstitialSimpleRequest", "createRequest", error.getMessage());
                    deliverError(listener, errorRequest);
                }
            }
        }).execute();
    }

    /**
     * The listener may be null; the error is still reported, subject to the AdPreferences flag
     * checked in ErrorReporter.send.
     */
    private static void deliverError(final InterstitialLoadListener listener, final ErrorInfo error) {
        Handler uiHandler = new Handler(AdsSdk.getApplication().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
        new ErrorReporter(error).send();
    }

}
