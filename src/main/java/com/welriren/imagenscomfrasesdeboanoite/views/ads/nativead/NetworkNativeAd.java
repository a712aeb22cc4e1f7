/*
 * Each loadAd() stores the listener it is given and makes a new NativeAd with this object as its
 * ad listener; show() reuses the listener from setAdListener. When the network answers, onAdLoaded
 * replaces the container's views with one text view of title, body and call to action, registers
 * the container for the ad's clicks, and then tells the listener. onError only passes the error
 * on.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * A native ad of the ad network (com.facebook.ads), drawn into a container in a light or dark
 * style; a failed load is handed to the listener, which falls back to the app's own ads.
 */
public class NetworkNativeAd implements AdListener {

    public enum AdLayoutMode {CLEAR, DARK}

    public interface LoadListener {
        void onError(AdError error);

        void onAdLoaded();
    }

    private final BaseActivity activity;
    private final AdLayoutMode mode;
    private ViewGroup container;
    private LoadListener listener;
    private NativeAd nativeAd;

    public NetworkNativeAd(BaseActivity activity, AdLayoutMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setAdListener(LoadListener listener) {
        this.listener = listener;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void show(ViewGroup container) {
        setContainer(container);
        loadAd(listener);
    }

    public void loadAd(LoadListener listener) {
        this.listener = listener;
        // Any previous NativeAd is replaced, and onAdLoaded reads whichever one was made last.
        nativeAd = new NativeAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Without a container nothing is drawn, but the listener still hears of the load.
        if (container != null) {
            container.removeAllViews();
            TextView text = new TextView(activity);
            text.setText(nativeAd.getAdTitle() + "\n" + nativeAd.getAdBody() + "\n" + nativeAd.getAdCallToAction());
            // DARK draws white text and CLEAR draws black text.
            text.setTextColor(mode == AdLayoutMode.DARK ? Color.WHITE : Color.BLACK);
            container.addView(text);
            nativeAd.registerViewForInteraction(container);
        }
        if (listener != null)
            listener.onAdLoaded();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (listener != null)
            listener.onError(adError);
    }

    /**
     * Clicks go through the container registered with the ad, so nothing is done here.
     */
    @Override
    public void onAdClicked(Ad ad) {
    }
}
