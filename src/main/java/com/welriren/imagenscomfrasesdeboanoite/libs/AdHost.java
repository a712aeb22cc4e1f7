/*
 * Every ad request first fetches the app record through Application.getAndroidApp and goes ahead
 * only when that fetch succeeds and both the general house-ads switch and the switch for that ad
 * kind are on. The banner fills a container that showBanner remembers, so reload can fill the same
 * one again. The interstitial is handed to the SDK, and the native ad answers through AdCallback.
 * Several public methods are aliases that only forward to load, showBanner, showInterstitial or
 * requestNativeAd.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.widget.LinearLayout;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.banner.BannerListener;
import com.renriza.customads.ads.interstitial.simple.InterstitialAdData;
import com.renriza.customads.ads.interstitial.simple.InterstitialLoadListener;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.requests.loaders.BannerAdLoader;
import com.renriza.customads.requests.loaders.InterstitialLoader;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;

/**
 * The ads of one screen over the app's ads SDK: the banner in the screen's banner container, the
 * interstitial and the native ad, each only while the backend's AndroidApp record enables it.
 */
public class AdHost {

    private final BaseActivity activity;
    /**
     * Container of the last showBanner call; it is null until then, so reload does nothing before
     * a banner has been asked for.
     */
    private LinearLayout bannerContainer;

    public AdHost(BaseActivity activity) {
        this.activity = activity;
    }

    public interface AdCallback {
        void onAdAvailable(AdModel adModel);

        void onAdUnavailable();
    }

    /** Loads the app record once, so that the first ad asks without waiting. */
    public void init() {
        // The result and any error are dropped here; only the fetch itself matters.
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp app, ParseException e) {
            }
        });
    }

    public void prepare() {
        init();
    }

    public void onOpenedNormally() {
        load();
    }

    public void onOpenedFromNotification() {
        showInterstitial();
    }

    /** Shows the banner in the screen's container with the id banner, if it has one. */
    public void load() {
        // The cast expects the banner view, when present, to be a LinearLayout; a screen without
        // that id gets no banner.
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.banner);
        if (container != null)
            showBanner(container);
    }

    public void show() {
        load();
    }

    public void attachTo(LinearLayout container) {
        showBanner(container);
    }

    public void showBanner(final LinearLayout container) {
        // Stored before the fetch, so reload can try again even when this fetch fails or ads are
        // off.
        bannerContainer = container;
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp app, ParseException e) {
                // A failed fetch or either switch being off leaves the container untouched and
                // reports nothing.
                if (e == null && app.isHouseAdsEnable() && app.isHouseAdBannerEnable())
                    new BannerAdLoader(activity, container, new BannerListener() {
                        @Override
                        public void onLoaded() {
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            Application.logMessage(error.toString());
                        }

                        @Override
                        public void onClicked() {
                            // Counted under category "Ads" with action "BannerClick".
                            Application.getInstance().trackEvent("Ads", "BannerClick");
                        }
                    });
            }
        });
    }

    public void reload() {
        if (bannerContainer != null)
            showBanner(bannerContainer);
    }

    public void refresh() {
        reload();
    }

    public void showInterstitial() {
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp app, ParseException e) {
                // A failed fetch or a disabled switch shows nothing and tells no one.
                if (e == null && app.isHouseAdsEnable() && app.isHouseAdInterstitialEnable())
                    AdsSdk.showInterstitial(activity, true, null);
            }
        });
    }

    public void showExitAd() {
        showInterstitial();
    }

    public void onExitRequested() {
        showInterstitial();
    }

    public void requestNativeAd(final AdCallback callback) {
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp app, ParseException e) {
                // Each path ends in exactly one callback: unavailable on a failed fetch, on either
                // switch being off, or on a failed load, and available with the loaded ad
                // otherwise.
                if (e != null || !app.isHouseAdsEnable() || !app.isHouseAdNativeEnable()) {
                    callback.onAdUnavailable();
                    return;
                }
                // The native ad comes from the interstitial loader; the AdModel inside its result
                // is what the callback receives.
                InterstitialLoader.load(new InterstitialLoadListener() {
                    @Override
                    public void onLoaded(InterstitialAdData result) {
                        callback.onAdAvailable(result.getAd());
                    }

                    @Override
                    public void onFailed(ErrorInfo error) {
                        callback.onAdUnavailable();
                    }
                });
            }
        });
    }

    public void loadAd(AdCallback callback) {
        requestNativeAd(callback);
    }
}
