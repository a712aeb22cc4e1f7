/*
 * Loads a banner ad into a given LinearLayout. The constructor starts the request and collapses
 * the container. The response is then parsed into BannerAd, validated, copied into an AdModel, and
 * matched against the image banners by height. A matching image banner is shown with BannerAdView,
 * and with no match or no banners a SimpleBannerAd is built instead. Views are always created on
 * the main thread, and every failure goes to the listener through reportError.
 */
package com.renriza.customads.requests.loaders;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ResourceIds.IntegerIds;
import com.renriza.customads.ads.banner.BannerListener;
import com.renriza.customads.ads.banner.image.BannerAdView;
import com.renriza.customads.ads.banner.SimpleBannerAd;
import com.renriza.customads.util.RequestValidator;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.requests.ApiRequest;
import com.renriza.customads.requests.objects.BannerAd;

public class BannerAdLoader {

    private Activity activity;
    private LinearLayout container;
    private BannerListener listener;

    /**
     * load only queues the request, and the views are created by posts to the main looper. So when
     * this constructor runs on the main thread, the height reset and removeAllViews take effect
     * before any ad view is added.
     */
    public BannerAdLoader(Activity activity, LinearLayout container, BannerListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        load();
        container.getLayoutParams().height = 0;
        container.removeAllViews();
    }

    /**
     * Each call queues a new request and, on success, creates a new ad view for the same
     * container.
     */
    public void load() {
        new ApiRequest(AdsSdk.getBannerUrl()).setListener(new ApiRequest.ResponseCallback() {
            @Override
            public void onResponse(String body, Exception error) {
                if (error == null) {
                    try {
                        final Handler handler = new Handler(AdsSdk.getApplication().getMainLooper());
                        BannerAd adRequest = new Gson().fromJson(body, BannerAd.class);
                        ErrorInfo errorRequest = new RequestValidator("BannerRequest")
                                .check("adId", adRequest.adId)
                                .check("title", adRequest.title)
                                .check("directUrl", adRequest.directUrl)
                                .check("imageUrl", adRequest.imageUrl)
                                .getError();
                        if (errorRequest != null) {
                            reportError(errorRequest);
                        } else {
                            final AdModel model = new AdModel(adRequest.adId, adRequest.title, adRequest.marketUrl, adRequest.directUrl, adRequest.imageUrl, adRequest.previewUrl);
                            model.setDescription(adRequest.description);
                            model.setCtaText(adRequest.ctaTitle);
                            model.setBlock3Line1(adRequest.bannerDetailLine1);
                            model.setBlock3Line2(adRequest.bannerDetailLine2);
                            model.setApp(adRequest.isApp);
                            model.setLogoHasAlpha(adRequest.logoHasAlpha);
                            // All three values are read from the same resource, so simpleSize and
                            // defaultSize are always equal and the branch below can change only
                            // variant. When the height is not 50, variant stays equal to
                            // simpleSize.
                            int variant = AdsSdk.getApplication().getResources().getInteger(IntegerIds.custom_banner_ad_simple_height);
                            int simpleSize = AdsSdk.getApplication().getResources().getInteger(IntegerIds.custom_banner_ad_simple_height);
                            int defaultSize = AdsSdk.getApplication().getResources().getInteger(IntegerIds.custom_banner_ad_simple_height);
                            // a simple height of 50 is looked up in its own resource
                            if (variant == 50) {
                                variant = AdsSdk.getApplication().getResources().getInteger(IntegerIds.custom_banner_ad_simple_height_50);
                            } else {
                                variant = defaultSize;
                            }
                            BannerAd.ImageBanner banner = null;
                            // Selection order is a banner whose height equals variant, else one
                            // whose height equals simpleSize, else SimpleBannerAd. Both loops keep
                            // scanning without a break, so the last matching banner in the list
                            // wins. A null banners list throws here and is reported through the
                            // catch.
                            if (adRequest.banners.size() > 0) {
                                for (BannerAd.ImageBanner each : adRequest.banners) {
                                    if (each.height == variant) {
                                        banner = each;
                                    }
                                }
                                if (banner == null) {
                                    // When variant equals simpleSize, this repeats the first
                                    // search and finds nothing new; it adds a result only when the
                                    // 50 case gave variant a different value.
                                    for (BannerAd.ImageBanner each : adRequest.banners) {
                                        if (each.height == simpleSize) {
                                            banner = each;
                                        }
                                    }
                                }
                                if (banner != null) {
                                    // Copied to a final local so the posted Runnable can capture
                                    // it.
                                    final BannerAd.ImageBanner imageBanner = banner;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new BannerAdView(activity, container, model, imageBanner, listener);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new SimpleBannerAd(activity, model, container, listener);
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new SimpleBannerAd(activity, model, container, listener);
                                    }
                                });
                            }

                        }
                    } catch (Exception ex) {
                        ErrorInfo errorRequest = new ErrorInfo("BannerRequest", "createRequest", ex.getMessage());
                        reportError(errorRequest);
                    }
                } else {
                    ErrorInfo errorRequest = new ErrorInfo("BannerRequest", "createRequest", error.getMessage());
                    reportError(errorRequest);
                }
            }
        }).execute();
    }

    /**
     * Unlike the other loaders, errors here go only to the listener, not to ErrorReporter. The
     * listener is called without a null check, so it must not be null.
     */
    private void reportError(final ErrorInfo error) {
        Handler uiHandler = new Handler(AdsSdk.getApplication().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

}
