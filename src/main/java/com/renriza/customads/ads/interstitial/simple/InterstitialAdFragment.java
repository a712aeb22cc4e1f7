/*
 * Shows one interstitial ad full screen and sends its events to an optional
 * InterstitialAdListener. onCreateView inflates the layout into a new FrameLayout. loadAd then
 * either uses ad data already held or asks InterstitialLoader for new data, and showAd fills the
 * views, hides the progress bar, notifies the listener and reports the impression. The ad data
 * lives in a static field, so every instance shares it and onDetach clears it. Clicking the close
 * image finishes the host activity; clicking the install button or the content container reports a
 * click, opens the store or web page, then finishes the activity.
 */
package com.renriza.customads.ads.interstitial.simple;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ResourceIds;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.referrer.ReferrerReceiver;
import com.renriza.customads.requests.tracking.AdEventTracker;
import com.renriza.customads.requests.loaders.InterstitialLoader;

import java.util.HashMap;

public class InterstitialAdFragment extends Fragment implements View.OnClickListener {

    /**
     * May stay null; every call on it is guarded by a null check.
     */
    private InterstitialAdListener listener;

    private ProgressBar progressBar;
    private LinearLayout containerLayout;
    private ImageView logoView, previewView, closeButton, installIconView;
    private TextView titleView, title2View, descriptionView, installTextView;
    /**
     * Built from the ad id whenever loadAd takes up data; openStore appends the resulting referrer
     * text to the target URL.
     */
    private HashMap<String, String> referrerParams;
    /**
     * Static, so the constructor taking data sets it for all instances, and any instance's
     * onDetach clears it for all.
     */
    private static InterstitialAdData adAssets = null;
    private RelativeLayout installButton;

    /** Used by the system to recreate the fragment, which then loads an ad of its own. */
    public InterstitialAdFragment() {
    }

    /**
     * Data given here makes loadAd skip the loader and show the ad straight away.
     */
    public InterstitialAdFragment(InterstitialAdData ad) {
        adAssets = ad;
    }

    public InterstitialAdFragment getClickListener(){
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The FrameLayout is the root that bindViews clears and refills, both here and after a
        // configuration change.
        FrameLayout layout = new FrameLayout(getActivity());
        bindViews(inflater, layout);
        loadAd();

        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflating again picks up resources for the new configuration. The fresh views are then
        // filled from the data already held, with no new load; an ad still loading is shown when
        // it arrives.
        bindViews(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        if (adAssets != null)
            showAd();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the shared data cleared, the next fragment created without data loads a fresh ad.
        adAssets = null;

        if(listener!=null)
            listener.onDetached();
    }

    /**
     * Each call replaces every view field, so no field is left pointing at a view removed from the
     * parent.
     */
    private void bindViews(LayoutInflater inflater, ViewGroup parent){
        parent.removeAllViewsInLayout(); //reset views to reapply configuration

        // When a parent is given, inflate attaches the layout to it and returns the parent, so the
        // lookups below search the whole tree.
        View view = inflater.inflate(ResourceIds.LayoutIds.fragment_custom_interstitial_ad_simple, parent);

        closeButton = (ImageView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleCloseImageView);
        closeButton.setOnClickListener(getClickListener());
        progressBar = (ProgressBar) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleProgressBar);
        logoView = (ImageView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleLogoImageView);
        previewView = (ImageView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimplePreviewImageView);
        containerLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleContainerLinearLayout);
        titleView = (TextView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleTitleTextView);
        title2View = (TextView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleTitle2TextView);
        installButton = (RelativeLayout) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleInstallButtonRelativeLayout);
        installIconView = (ImageView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleInstallIconImageView);
        descriptionView = (TextView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleDescriptionTextView);
        installTextView = (TextView) view.findViewById(ResourceIds.ViewIds.customInterstitialAdSimpleInstallTextView);

        installButton.setOnClickListener(getClickListener());
        containerLayout.setOnClickListener(getClickListener());
    }

    private void loadAd(){
        // Held data, whether from the constructor or an earlier load, is reused without a new
        // request.
        if (adAssets == null) {
            InterstitialLoader.load(new InterstitialLoadListener() {
                @Override
                public void onLoaded(InterstitialAdData result) {
                    adAssets = result;
                    // Built before showAd so that a click right after showing already has referrer
                    // data.
                    referrerParams = AdsSdk.buildUtmParams(adAssets.getAd().getAdId());
                    showAd();
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    if (listener != null)
                        listener.onAdError(error);
                    // The callback may arrive after the fragment has left its activity, so the
                    // activity is checked before finishing.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }else{
            referrerParams = AdsSdk.buildUtmParams(adAssets.getAd().getAdId());
            showAd();
        }
    }

    /**
     * Called by loadAd and after a configuration change; with no data it reports an error and
     * closes instead.
     */
    public void showAd() {

        if (adAssets != null) {
            AdModel ad = adAssets.getAd();

            // Empty text and the literal text "null" both count as missing, which leaves the
            // layout's own text in place.
            if(ad.getInstallText()!=null && !ad.getInstallText().equals("") && !ad.getInstallText().equals("null"))
                installTextView.setText(ad.getInstallText());

            if(ad.getDescription()!=null && !ad.getDescription().equals("") && !ad.getDescription().equals("null"))
                descriptionView.setText(ad.getDescription());

            if(adAssets.getIcon()!=null)
                installIconView.setImageBitmap(adAssets.getIcon());

            progressBar.setVisibility(View.INVISIBLE);
            titleView.setText(ad.getTitle());
            title2View.setText(ad.getTitle());
            logoView.setImageBitmap(adAssets.getLogo());
            previewView.setImageBitmap(adAssets.getPreview());

            installIconView.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);

            if (listener != null)
                listener.onAdReady();

            // Sent on every run of showAd, so a configuration change while data is held reports
            // the ad again.
            AdEventTracker.reportShown(adAssets.getAd().getAdId());
        } else {
                //ad data is missing
                if (listener != null)
                    listener.onAdError(new ErrorInfo(this.getClass(), "app object is null", AdsSdk.getApplication().getString(ResourceIds.StringIds.custom_ads_error_unknown)));

                getActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        //close button
        if(id == ResourceIds.ViewIds.customInterstitialAdSimpleCloseImageView){
            if(listener!=null)
                listener.onCloseClicked();

            getActivity().finish();
        }

        //install button
        if((id == ResourceIds.ViewIds.customInterstitialAdSimpleInstallButtonRelativeLayout) || (id == ResourceIds.ViewIds.customInterstitialAdSimpleContainerLinearLayout)) {
            if (listener != null)
                listener.onInstallClicked();

            // The click is reported and the page opened before finishing, while getActivity still
            // returns the host.
            AdEventTracker.reportClick(adAssets.getAd().getAdId());
            openStore();

            getActivity().finish();
        }
    }

    private void openStore() {
        String referrerData = ReferrerReceiver.buildReferrerParams(referrerParams);

        // getPackageName turns null into "", so an unset package name takes the web branch below.
        if(adAssets.getAd().getPackageName() != null && adAssets.getAd().getPackageName().length() > 0) {

            try {   //Open google play
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + adAssets.getAd().getPackageName() + referrerData));
                getActivity().startActivity(i);
            } catch (Exception e) {   //Open in browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(adAssets.getAd().getWebUrl() + referrerData));
                getActivity().startActivity(i);
            }
        }else{ //Open in browser

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(adAssets.getAd().getWebUrl() + referrerData));
            getActivity().startActivity(i);
        }
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }
}
