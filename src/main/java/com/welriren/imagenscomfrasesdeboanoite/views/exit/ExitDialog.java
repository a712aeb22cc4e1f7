/*
 * Builds an exit confirmation AlertDialog whose positive and negative buttons call the listener's
 * onExit and onStay. loadAd asks the activity's banner-ad host for a native ad in the background
 * and stores the answer in ad. show reads whatever ad holds at that moment, so the dialog carries
 * an ad only if loadAd was called and answered before show.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.exit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renriza.customads.model.AdModel;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.AdHost;

/**
 * Asks before leaving the app, with one of the app's own ads when one was loaded; a tap on the ad
 * opens it.
 */
public class ExitDialog {

    private final BaseActivity activity;
    private ExitListener listener;
    /**
     * Last native ad received; null before any answer and after an unavailable answer.
     */
    private AdModel ad;

    public interface ExitListener {
        void onExit();

        void onStay();
    }

    public ExitDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        activity.getBannerAds().requestNativeAd(new AdHost.AdCallback() {
            @Override
            public void onAdAvailable(AdModel adModel) {
                ad = adModel;
            }

            @Override
            public void onAdUnavailable() {
                ad = null;
            }
        });
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, both buttons only close the dialog.
                        if (listener != null)
                            listener.onExit();
                    }
                })
                .setNegativeButton(R.string.stay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onStay();
                    }
                });
        if (ad != null) {
            // Copied to a final local so the neutral button keeps opening this ad, even if a later
            // answer replaces or clears the field.
            final AdModel shown = ad;
            builder.setTitle(shown.getTitle()).setNeutralButton(shown.getCtaText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shown.openAd(activity);
                }
            });
            // The ad is reported as shown when it is attached to the builder, just before the
            // dialog appears.
            shown.reportShown();
        }
        builder.show();
    }
}
