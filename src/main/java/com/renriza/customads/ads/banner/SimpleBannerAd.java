/*
 * Builds a single banner ad inside a container supplied by the caller. The constructor collapses
 * the container to zero height, inflates the banner layout into it, looks up its views and starts
 * loading the logo. When the logo arrives, the container gets its banner height, the listener
 * hears onLoaded, the texts and logo are bound and a BannerRotator starts cycling the three text
 * blocks; a load error goes only to the listener. A click opens the ad's store or web page,
 * reports the click, collapses the container, stops rotation and starts loading a new banner into
 * the same container.
 */
package com.renriza.customads.ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ResourceIds;
import com.renriza.customads.ads.banner.BannerListener;
import com.renriza.customads.imageloader.MultiImageLoader;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.policy.PrivacyPolicyDialog;
import com.renriza.customads.referrer.ReferrerReceiver;
import com.renriza.customads.requests.loaders.BannerAdLoader;
import com.renriza.customads.requests.tracking.AdEventTracker;

import java.util.HashMap;

public class SimpleBannerAd implements View.OnClickListener {

	private Activity activity;

	private LinearLayout adContainer;

	private ImageView logoView;
	private TextView titleView;
	private TextView descriptionView;
	private RelativeLayout containerLayout;
	private TextView ctaView;
	private RelativeLayout textBlockContainer;
	private LinearLayout textBlock1;
	private LinearLayout textBlock2;
	private LinearLayout textBlock3;
	private TextView block2TitleView;
	private TextView block3Line1View;
	private TextView block3Line2View;
	private RelativeLayout adInfoLayout;

	private AdModel app;

	private HashMap<String, String> referrerParams;

	private BannerListener listener;

	private BannerRotator rotator;

	@SuppressLint("InflateParams")
	public SimpleBannerAd(Activity activity, AdModel app,
			LinearLayout adContainer, BannerListener listener) {

		this.activity = activity;

		this.adContainer = adContainer;

		this.listener = listener;

		this.app = app;

		// The container stays at zero height until the logo has loaded, so nothing shows for an ad
		// whose image fails. It must already have layout params, that is, sit inside a parent.
		this.adContainer.getLayoutParams().height = 0;

		// Inflated with no parent, so the root's own layout attributes are ignored and the
		// container's defaults apply when it is added.
		this.adContainer
				.addView(((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								ResourceIds.LayoutIds.view_custom_banner_ad_simple,
								null));

		// Looked up through the activity's whole view tree, so these ids must be unique in the
		// activity for the lookups to find the newly inflated banner.
		logoView = (ImageView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleLogoImageView);

		titleView = (TextView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleBlock1TitleTextView);

		descriptionView = (TextView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleBlock1DescriptionTextView);

		containerLayout = (RelativeLayout) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleContainerRelativeLayout);

		ctaView = (TextView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleCTATextView);

		// Only the container layout gets this listener, and onClick acts only on that view's id.
		containerLayout.setOnClickListener(getClickListener());

		textBlockContainer = (RelativeLayout) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleTextBlockContainerRelativeLayout);

		textBlock1 = (LinearLayout) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleTextBlock1LinearLayout);

		textBlock2 = (LinearLayout) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleTextBlock2LinearLayout);

		textBlock3 = (LinearLayout) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleTextBlock3LinearLayout);

		block2TitleView = (TextView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleBlock2TitleTextView);

		block3Line1View = (TextView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleBlock3Line1TextView);

		block3Line2View = (TextView) activity
				.findViewById(ResourceIds.ViewIds.customBannerAdSimpleBlock3Line2TextView);

		adInfoLayout = (RelativeLayout) activity
				.findViewById(ResourceIds.ViewIds.ads_info_relative_layout);

		// A tap on the info area shows the policy dialog and does not count as an ad click.
		adInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity);
				dialog.show();
			}
		});

		// The rotator is created here but started only after the data has been bound.
		rotator = new BannerRotator(textBlock1, textBlock2, textBlock3);

		loadBannerData();
	}

	private SimpleBannerAd getClickListener() {
		return this;
	}

	private void loadBannerData() {
		// Only the logo is requested, under the key "logo" that onComplete reads back from the
		// cache.
		HashMap<String, String> images = new HashMap<String, String>();
		images.put("logo", app.getLogoUrl());
		new MultiImageLoader(images, new MultiImageLoader.LoadListener() {
			@Override
			public void onComplete(MultiImageLoader.ImageCache cache, ErrorInfo error) {
				if (error == null) {
					// The UTM parameters are built only on success, and openApp reads them when a
					// click comes.
					referrerParams = AdsSdk.buildUtmParams(app.getAdId());

					int height = (int) activity.getResources().getDimension(
							ResourceIds.DimenIds.custom_banner_ad_simple_height);

					adContainer.getLayoutParams().height = height;

					// FIRE SUCCESSFUL CALLBACK
					if (listener != null) {
						listener.onLoaded();
					}

					// Binding comes after onLoaded, so listener code runs before the texts and
					// logo are set.
					bindAppData(cache.get("logo"));
					rotator.start(app.isAlternateRotation());
				} else {
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		});
	}

	private void bindAppData(Bitmap logo) {
		if (app != null) {
			// A value equal to the literal text "null" is skipped like an empty one, leaving the
			// text the layout already shows.
			if (app.getCtaText() != null && !app.getCtaText().equals("")
					&& !app.getCtaText().equals("null")) {
				ctaView.setText(app.getCtaText());
			}

			if (app.getDescription() != null && !app.getDescription().equals("")
					&& !app.getDescription().equals("null")) {
				descriptionView.setText(app.getDescription());
			}

			if (app.getBlock3Line1() != null && !app.getBlock3Line1().equals("")
					&& !app.getBlock3Line1().equals("null")) {
				block3Line1View.setText(app.getBlock3Line1());
			}

			if (app.getBlock3Line2() != null && !app.getBlock3Line2().equals("")
					&& !app.getBlock3Line2().equals("null")) {
				block3Line2View.setText(app.getBlock3Line2());
			}

			int launcherIconPaddingLeft = (int) activity.getResources()
					.getDimension(
							ResourceIds.DimenIds.custom_banner_ad_simple_logo_padding_left);

			int launcherIconPaddingTop = (int) activity
					.getResources()
					.getDimension(
							ResourceIds.DimenIds.custom_banner_ad_simple_logo_padding_top);

			int launcherIconPaddingRight = (int) activity
					.getResources()
					.getDimension(
							ResourceIds.DimenIds.custom_banner_ad_simple_logo_padding_right);

			int launcherIconPaddingBottom = (int) activity
					.getResources()
					.getDimension(
							ResourceIds.DimenIds.custom_banner_ad_simple_logo_padding_bottom);

			int textBlockPaddingLeft = (int) activity
					.getResources()
					.getDimension(
							ResourceIds.DimenIds.custom_banner_ad_simple_text_container_padding_left);

			// Without logo padding, the logo's padding is cleared and the text block instead
			// shifts right by the logo's left padding plus its own. For example, 8 and 4 pixels
			// give 12.
			if (!app.hasLogoPadding()) {
				logoView.setPadding(0, 0, 0, 0);
				textBlockContainer.setPadding(launcherIconPaddingLeft
						+ textBlockPaddingLeft, 0, 0, 0);
			} else {
				logoView.setPadding(launcherIconPaddingLeft,
						launcherIconPaddingTop, launcherIconPaddingRight,
						launcherIconPaddingBottom);
				textBlockContainer
						.setPadding(textBlockPaddingLeft, 0, 0, 0);
			}

			titleView.setText(app.getTitle());
			block2TitleView.setText(app.getTitle());
			logoView.setImageBitmap(logo);

			// The impression is reported only once the data is on screen.
			AdEventTracker.reportShown(app.getAdId());

		} else {
			if (listener != null) {
				listener.onError(new ErrorInfo(getClass(),
						"app object is null", AdsSdk.getApplication()
								.getString(
										ResourceIds.StringIds.custom_ads_error_unknown)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The listener hears the click before the store opens. Collapsing, stopping and reloading
		// follow, so a new loader refills this same container.
		if (v.getId() == ResourceIds.ViewIds.customBannerAdSimpleContainerRelativeLayout) {
			if (listener != null) {
				listener.onClicked();
			}
			openApp();
			AdEventTracker.reportClick(app.getAdId());

			adContainer.getLayoutParams().height = 0;

			rotator.stop();

			new BannerAdLoader(activity, adContainer, listener);
		}
	}

	private void openApp() {
		// The referrer string is appended unchanged to both the market URI and the web URL.
		String referrerString = ReferrerReceiver.buildReferrerParams(referrerParams);
		if (app.getPackageName() != null && app.getPackageName().length() > 0) {
			// If no activity handles the market URI, startActivity throws and the catch opens the
			// web URL instead.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + app.getPackageName()
						+ referrerString));
				activity.startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(app.getWebUrl()
						+ referrerString));
				activity.startActivity(intent);
			}
		} else {
			// With no package name, the web URL is opened directly.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(app.getWebUrl()
					+ referrerString));
			activity.startActivity(intent);
		}
	}
}
