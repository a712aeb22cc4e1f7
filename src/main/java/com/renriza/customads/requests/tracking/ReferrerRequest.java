package com.renriza.customads.requests.tracking;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.requests.ApiRequest;

/**
 * Forwards the store's install referrer to the ad server.
 */
public class ReferrerRequest {

    public static void send(String referrer, String packageName) {
        // No listener is set, so a failed send is neither seen nor retried here.
        new ApiRequest(AdsSdk.getReferrerUrl())
                .addParam("referrer", referrer)
                .addParam("installedPackage", packageName)
                .execute();
    }
}
