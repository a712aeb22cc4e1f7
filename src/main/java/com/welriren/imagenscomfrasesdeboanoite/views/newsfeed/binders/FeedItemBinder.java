/*
 * Binds a native ad row. The container is hidden, a load listener is attached to the OcNativeAd,
 * and then ad.load() is called. On success the logo goes through Glide, and the banner bitmap is
 * fetched through ImageDownloader; its arrival, on the UI thread, shows the banner, reveals the
 * container and reports the impression. Text, click handlers and the banner's height are set
 * straight away in the success callback. On failure only the optional AdLoadCallback hears about
 * it.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.binders;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.AdLoadCallback;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.NewsfeedAdViewHolder;
import com.renriza.customads.model.AdModel;

public class FeedItemBinder {
    public static void bind(final BaseActivity activity, RecyclerView recyclerView, final NewsfeedAdViewHolder holder, OcNativeAd ad, final int position, final AdLoadCallback adLoadCallback) {


        // The row stays INVISIBLE until the banner bitmap arrives, so the ad appears together with
        // its banner. The impression is reported at that same moment.
        holder.adContainer.setVisibility(View.INVISIBLE);

        ad.setListener(new OcNativeAd.ItemLoaderListener() {
            @Override
            public void onAdLoaded(final AdModel adModel) {
                try {
                    Glide
                            .with(activity)
                            .load(adModel.getLogoUrl())
                            .into(holder.photoView);
                    new ImageDownloader(activity, adModel.getBannerUrl(), new ImageDownloader.SingleBitmapCallback() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap) {
                            // Views are only touched inside runOnUiThread, because setting the
                            // bitmap and visibility must happen on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.bannerImage.setImageBitmap(bitmap);
                                    holder.adContainer.setVisibility(View.VISIBLE);
                                    adModel.reportShown();
                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
                // These text and click bindings sit outside the try, so they still run if starting
                // an image load throws.
                holder.headlineText.setText(adModel.getTitle());
                holder.bodyText.setText(adModel.getDescription());
                holder.ctaText.setText(adModel.getCtaText());
                holder.ctaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adModel.openAd(activity);
                    }
                });

                // The advertiser line repeats the ad title; storeText shows the CTA info.
                holder.advertiserText.setText(adModel.getTitle());
                holder.storeText.setText(adModel.getCtaInfo());
                holder.adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        adModel.openAd(activity);

                    }
                });

                // The banner is sized from the RecyclerView's width at the moment the ad loads.
                bindImageSize(activity, recyclerView, holder, adModel);

            }

            @Override
            public void onAdFailed() {
                // Only a failed load is reported, so the caller can drop the row; a successful
                // load leaves adLoadCallback untouched.
                if (adLoadCallback != null) {
                    // Reports false for a failed load.
                    adLoadCallback.onLoaded(false);
                }

            }
        });
        ad.load();
    }

    /**
     * Sets the banner's height from the ad's dimensions scaled to the card width, falls back to a
     * fixed height, and picks the scale type.
     */
    private static void bindImageSize(BaseActivity activity, RecyclerView recyclerView, final NewsfeedAdViewHolder holder, final AdModel adModel) {
        boolean render = false;

        int sidePadding = activity.getResources().getDimensionPixelSize(R.dimen.card_margin) * 2;
        // The card width is the list width minus card_margin on each side.
        int viewWidth = recyclerView.getWidth() - sidePadding;

        int imageWidth = adModel.getWidth();
        int imageHeight = adModel.getHeight();

        int finalHeight = 0;
        boolean limitedToMaxHeight = false;

        // Example: viewWidth 1000 and a 500x300 image give aspectRatio 2.0, finalWidth 1000 and
        // finalHeight 600. A zero or negative dimension, such as a list not yet laid out, skips
        // the calculation and leaves render false.
        if (imageWidth > 0 && viewWidth > 0 && imageHeight > 0) {
            float aspectRatio = (float) viewWidth / (float) imageWidth;

            int finalWidth = (int) Math.round(Math.floor((imageWidth * aspectRatio)));
            finalHeight = (int) Math.round(Math.floor((imageHeight * aspectRatio)));
            // If ImageUtils.pxToDp of the height is above 320, the height becomes
            // ImageUtils.dpToPx(320) and is marked as capped.
            if (ImageUtils.pxToDp(finalHeight) > 320) {
                limitedToMaxHeight = true;
                finalHeight = ImageUtils.dpToPx(320);
            }

            render = finalWidth > 0 && finalHeight > 0;
        }

        //Render
        if (render) {
            holder.bannerImage.getLayoutParams().height = finalHeight;
            holder.bannerImage.requestLayout();
        } else {
            // With no usable dimensions the banner gets the same fixed dpToPx(320) height as the
            // cap.
            holder.bannerImage.getLayoutParams().height = ImageUtils.dpToPx(320);
            holder.bannerImage.requestLayout();
        }

        if (limitedToMaxHeight) {
            // A capped banner fills its shortened box and crops the overflow. Otherwise FIT_CENTER
            // shows the whole image in a box sized to its proportions.
            holder.bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }
}
