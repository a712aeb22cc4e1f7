package com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead;

import android.view.ViewGroup;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * The ad network's native ad of a feed row: bound to the row's container, it loads once its
 * listener is set.
 */
public class FeedNativeAd extends NetworkNativeAd {

    public enum NativeAdStyle {CLEAR, DARK}

    public interface NativeAdListener extends LoadListener {
    }

    public FeedNativeAd(BaseActivity activity, NativeAdStyle style) {
        // The two style enums match one to one.
        super(activity, style == NativeAdStyle.DARK ? AdLayoutMode.DARK : AdLayoutMode.CLEAR);
    }

    public void bindView(ViewGroup container) {
        setContainer(container);
    }

    public void setListener(NativeAdListener listener) {
        // Setting the listener starts the load, so bindView should come first for the ad to have a
        // place to draw when it arrives.
        loadAd(listener);
    }
}
