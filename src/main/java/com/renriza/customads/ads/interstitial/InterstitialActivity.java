package com.renriza.customads.ads.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.renriza.customads.ads.interstitial.simple.InterstitialAdData;
import com.renriza.customads.ads.interstitial.simple.InterstitialAdListener;

/**
 * The full-screen host that AdsSdk opens for its interstitials: the list of apps with an action
 * when a description is given, else one ad. The fragments finish it when they are done.
 */
public class InterstitialActivity extends Activity {

    /**
     * Only the presence of this extra picks the list; a null value still counts as present.
     */
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_BUTTON_TEXT = "buttonText";

    /** Handed over by AdsSdk, as listeners can't travel in an intent. */
    public static InterstitialListener listListener;
    /**
     * Static, so these outlive the call that set them and are replaced by the next one.
     */
    public static InterstitialAdListener singleListener;
    public static InterstitialAdData ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself, so adding another
        // would stack a second one.
        if (savedInstanceState != null)
            return;
        android.app.Fragment fragment;
        if (getIntent().hasExtra(EXTRA_DESCRIPTION)) {
            InterstitialAdFragment list = new InterstitialAdFragment(getIntent().getStringExtra(EXTRA_DESCRIPTION), getIntent().getStringExtra(EXTRA_BUTTON_TEXT));
            list.setListener(listListener);
            fragment = list;
        } else {
            com.renriza.customads.ads.interstitial.simple.InterstitialAdFragment single = new com.renriza.customads.ads.interstitial.simple.InterstitialAdFragment(ad);
            single.setListener(singleListener);
            fragment = single;
        }
        // The fragment fills the whole content area.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
