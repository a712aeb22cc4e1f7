/*
 * Builds an overlay in code and adds it as the last child of the root. The overlay is a nearly
 * opaque black FrameLayout holding a centred column of banner image, title and call to action,
 * with a close mark in the top end corner. The banner is loaded by Glide after the overlay is
 * attached, and the ad is reported as shown right away. Each call adds a new overlay.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.ads.custom;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renriza.customads.model.AdModel;

/**
 * Shows one of the app's own ads over a whole view: its image, title and call to action; a tap
 * opens the ad and the close mark takes it away.
 */
public class AdDisplayer {

    public static void display(final Activity activity, View root, final AdModel adModel) {
        // The root must be a ViewGroup, or this cast throws ClassCastException.
        final ViewGroup parent = (ViewGroup) root;
        final FrameLayout overlay = new FrameLayout(activity);
        // Alpha 230 of 255 lets about a tenth of the screen behind show through.
        overlay.setBackgroundColor(Color.argb(230, 0, 0, 0));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(activity);
        content.addView(image);
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setText(adModel.getTitle());
        content.addView(title);
        TextView cta = new TextView(activity);
        cta.setTextColor(Color.WHITE);
        cta.setText(adModel.getCtaText());
        content.addView(cta);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adModel.openAd(activity);
            }
        });
        // The content column fills the overlay, so a tap anywhere except on the close mark opens
        // the ad.
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(overlay);
            }
        });
        // Added after the content, the close mark is drawn above it and gets taps first in its
        // corner.
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(activity).load(adModel.getBannerUrl()).into(image);
        adModel.reportShown();
    }
}
