/*
 * Callbacks that InterstitialAdFragment makes on ready, error, install or content click, close
 * click and detach.
 */
package com.renriza.customads.ads.interstitial.simple;

import com.renriza.customads.ErrorInfo;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdError(ErrorInfo error);

    void onInstallClicked();

    void onDetached();

    void onCloseClicked();
}
