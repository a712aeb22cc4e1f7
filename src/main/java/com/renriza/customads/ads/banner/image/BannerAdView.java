/*
 * Shows an image banner: it loads the banner's image, makes it the container's only child, sizes
 * the container to the banner's height and reports the ad as shown. A tap tells the listener and
 * then opens the ad.
 */
package com.renriza.customads.ads.banner.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.banner.BannerListener;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.requests.objects.BannerAd;
import com.renriza.customads.util.ImageLoader;

/**
 * A banner that is one ready-made image of the container's height; the container opens once the
 * image is in, and a tap opens the ad.
 */
public class BannerAdView {

    public BannerAdView(final Activity activity, final LinearLayout container, final AdModel model, final BannerAd.ImageBanner banner, final BannerListener listener) {
        new ImageLoader(activity, banner.imageUrl, new ImageLoader.ImageCallback() {
            @Override
            public void onImageResult(Bitmap bitmap, Exception e) {
                // On failure the container keeps its old content and size and no shown event is
                // sent; the listener is called without a null check, so it must not be null.
                if (e != null) {
                    listener.onError(new ErrorInfo("BannerAdView", "loadImage", e.getMessage()));
                    return;
                }
                ImageView image = new ImageView(activity);
                image.setImageBitmap(bitmap);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClicked();
                        model.openAd(activity);
                    }
                });
                // Earlier banners are cleared so a reload replaces them instead of stacking them.
                container.removeAllViews();
                container.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // banner.height is in dp and becomes pixels by the screen density, e.g. 50 at
                // density 2.625 gives 131.25, rounded to 131; the container must already have
                // layout params from a parent.
                container.getLayoutParams().height = Math.round(banner.height * activity.getResources().getDisplayMetrics().density);
                container.requestLayout();
                model.reportShown();
                listener.onLoaded();
            }
        });
    }
}
