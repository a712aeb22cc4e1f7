package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the service is not
 * reached here, so every load ends in onError with NO_FILL and the app falls back to its own ads.
 */
public class NativeAd implements Ad {

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Does nothing here; the SDK tracks clicks and impressions on the view.
     */
    public void registerViewForInteraction(View view) {
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
