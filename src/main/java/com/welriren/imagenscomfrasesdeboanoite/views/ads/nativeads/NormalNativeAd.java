/*
 * Requests a network ad and reports only whether it loaded. The NativeAd lives in a local of
 * load(), so its content is neither drawn nor exposed here, and each load() makes a new request.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * A posts-list row's native ad of the ad network (com.facebook.ads); the listener hears whether
 * it loaded.
 */
public class NormalNativeAd implements AdListener {

    private final BaseActivity activity;
    private NativeAdListener listener;

    public interface NativeAdListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public NormalNativeAd(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(NativeAdListener listener) {
        // The listener is read when the network answers, so it can be set after load() as long as
        // that happens before the answer. Without a listener the result is dropped.
        this.listener = listener;
    }

    public void load() {
        NativeAd nativeAd = new NativeAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (listener != null)
            listener.onAdLoaded();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (listener != null)
            listener.onAdFailed();
    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}
