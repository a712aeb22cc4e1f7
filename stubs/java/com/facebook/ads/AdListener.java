package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the ad listener.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
