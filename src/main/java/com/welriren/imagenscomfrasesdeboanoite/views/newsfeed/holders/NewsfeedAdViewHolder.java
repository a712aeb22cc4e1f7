/*
 * Looks up every view of one ad row once, in the constructor. Callers fill them, and setup
 * recolors the text white.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;

/**
 * A row with one of the app's own ads (the ads SDK's AdModel): icon, headline, text, banner
 * image and call to action.
 */
public class NewsfeedAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Two container views, found by separate ids, alongside the content views below.
     */
    public LinearLayout adContainer;
    public RelativeLayout container;
    public ImageView photoView;
    public TextView headlineText;
    public TextView bodyText;
    public ImageView bannerImage;
    public TextView advertiserText;
    public TextView storeText;
    /**
     * The call to action is two views: ctaButton as a plain View and ctaText as its TextView.
     */
    public View ctaButton;
    public TextView ctaText;

    public NewsfeedAdViewHolder(View view) {
        super(view);
        adContainer = (LinearLayout) view.findViewById(R.id.ad_unit);
        container = (RelativeLayout) view.findViewById(R.id.native_ad_recommended);
        photoView = (ImageView) view.findViewById(R.id.native_ad_icon);
        headlineText = (TextView) view.findViewById(R.id.native_ad_title);
        bodyText = (TextView) view.findViewById(R.id.native_ad_body);
        bannerImage = (ImageView) view.findViewById(R.id.native_ad_preview);
        advertiserText = (TextView) view.findViewById(R.id.native_ad_advertiser);
        storeText = (TextView) view.findViewById(R.id.native_ad_store);
        ctaButton = view.findViewById(R.id.native_ad_call_to_action_button);
        ctaText = (TextView) view.findViewById(R.id.native_ad_call_to_action);
    }

    /** Light text, for the dark wallpaper grid. */
    public void setup() {
        // Only these four texts turn white, and ctaText keeps its layout color. Nothing here sets
        // the colors back, so a holder reused after setup stays white.
        headlineText.setTextColor(Color.WHITE);
        bodyText.setTextColor(Color.WHITE);
        advertiserText.setTextColor(Color.WHITE);
        storeText.setTextColor(Color.WHITE);
    }
}
