package com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * The "recommended" variant of a posts-list row's native ad.
 */
public class RecommendedNativeAd extends NormalNativeAd {

    /**
     * Adds nothing to NativeAdListener; it only names listeners of this variant.
     */
    public interface RecommendedAdListener extends NativeAdListener {
    }

    /**
     * Loads exactly as NormalNativeAd does.
     */
    public RecommendedNativeAd(BaseActivity activity) {
        super(activity);
    }
}
