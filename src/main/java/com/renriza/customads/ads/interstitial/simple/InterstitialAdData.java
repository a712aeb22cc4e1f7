/*
 * Holds one interstitial ad as a single unit: its model plus the logo, preview and icon bitmaps
 * shown with it. All four are set once in the constructor and then read only through getters.
 */
package com.renriza.customads.ads.interstitial.simple;

import android.graphics.Bitmap;

import com.renriza.customads.model.AdModel;

public class InterstitialAdData {
    private AdModel ad;
    private Bitmap logo;
    private Bitmap preview;
    private Bitmap icon;

    public InterstitialAdData(AdModel ad, Bitmap logo, Bitmap preview, Bitmap icon) {
        this.ad = ad;
        this.logo = logo;
        this.preview = preview;
        this.icon = icon;
    }

    public AdModel getAd() {
        return ad;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
