package com.renriza.customads.ads.banner;

import com.renriza.customads.ErrorInfo;

/**
 * What a banner tells its host: loaded, failed, clicked. Called on the main thread.
 */
public interface BannerListener {
    void onLoaded();

    void onError(ErrorInfo error);

    /**
     * BannerAdView calls this before opening the ad, so the host hears the tap first.
     */
    void onClicked();
}
