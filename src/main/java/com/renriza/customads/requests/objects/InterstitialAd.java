package com.renriza.customads.requests.objects;

import com.renriza.customads.requests.objects.base.NormalAd;

public class InterstitialAd extends NormalAd {
    public String previewUrl;
    public String ctaTitle;
    public String ctaImageUrl;
    /**
     * The server asks the SDK to report its errors.
     */
    public boolean errorReporting;
}
