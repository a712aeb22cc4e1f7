package com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead;

import com.renriza.customads.model.AdModel;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.AdHost;

/**
 * A list row's ad from the app's own ads SDK, through the screen's AdHost. Its result is kept,
 * so a listener set after the load still hears it; a second load asks nothing and tells nothing.
 */
public class OcNativeAd {

    private final BaseActivity activity;
    private ItemLoaderListener listener;
    private AdModel adModel;
    private boolean failed;

    public interface ItemLoaderListener {
        void onAdLoaded(AdModel adModel);

        void onAdFailed();
    }

    public OcNativeAd(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(ItemLoaderListener listener) {
        this.listener = listener;
        // A listener set after the result still hears it at once.
        deliver();
    }

    public void load() {
        // Once an ad or a failure is known, no further request goes out.
        if (adModel != null || failed)
            return;
        activity.getBannerAds().requestNativeAd(new AdHost.AdCallback() {
            @Override
            public void onAdAvailable(AdModel model) {
                adModel = model;
                deliver();
            }

            @Override
            public void onAdUnavailable() {
                failed = true;
                deliver();
            }
        });
    }

    /**
     * Says nothing while the request is still out.
     */
    private void deliver() {
        if (listener == null)
            return;
        if (adModel != null)
            listener.onAdLoaded(adModel);
        else if (failed)
            listener.onAdFailed();
    }
}
