package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the AdChoices mark.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Draws nothing here; the SDK shows the AdChoices icon.
        super(context);
    }
}
