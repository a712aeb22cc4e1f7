/*
 * A banner ad as the ad server sends it: the common ad fields, the parts of a drawn banner, and
 * ready-made image banners.
 */
package com.renriza.customads.requests.objects;

import com.renriza.customads.requests.objects.base.NormalAd;

import java.util.List;

public class BannerAd extends NormalAd {
    public String previewUrl;
    public String ctaTitle;
    public String bannerDetailLine1;
    public String bannerDetailLine2;
    public boolean isApp;
    public boolean logoHasAlpha;
    /**
     * BannerAdView draws one entry of this list at a time.
     */
    public List<ImageBanner> banners;

    /**
     * A ready-made banner image of one height.
     */
    public static class ImageBanner {
        public int height;
        public String imageUrl;
    }
}
