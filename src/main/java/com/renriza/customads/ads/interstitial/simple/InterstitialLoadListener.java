/*
 * Result callback for an interstitial load: either the loaded data or an error.
 */
package com.renriza.customads.ads.interstitial.simple;

import com.renriza.customads.ErrorInfo;

public interface InterstitialLoadListener {
    void onLoaded(InterstitialAdData result);

    void onFailed(ErrorInfo error);
}
