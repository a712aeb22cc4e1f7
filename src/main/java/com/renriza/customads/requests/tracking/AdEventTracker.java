package com.renriza.customads.requests.tracking;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.requests.ApiRequest;

/**
 * Tells the ad server that an ad was shown or clicked.
 */
public class AdEventTracker {

    public static void reportShown(String adId) {
        send(adId, "shown");
    }

    public static void reportClick(String adId) {
        send(adId, "click");
    }

    /**
     * The event is sent as given: "shown" or "click".
     */
    private static void send(String adId, String event) {
        // No listener is set, so the caller learns nothing of the result.
        new ApiRequest(AdsSdk.getEventUrl()).addParam("adId", adId).addParam("event", event).execute();
    }
}
