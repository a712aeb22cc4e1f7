/*
 * Adapts the interstitial's ad list to ListView rows. Each row shows an ad's title, its
 * description or a default free-download text, and its logo. The logo loads asynchronously, with a
 * progress bar shown until the image arrives or a fallback icon replaces it on failure. Rows are
 * recycled through convertView, and positions map straight onto the list as given.
 */
package com.renriza.customads.ads.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.customads.ResourceIds;
import com.renriza.customads.util.ImageLoader;
import com.renriza.customads.model.AdModel;

import java.util.List;

class InterstitialAdapter extends BaseAdapter {

	private Context context;
	private List<AdModel> apps;
	private LayoutInflater inflater;

	protected InterstitialAdapter(Context context, List<AdModel> apps) {
		this.context = context;
		this.apps = apps;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached, since the
			// ListView attaches rows itself.
			convertView = inflater
					.inflate(
							ResourceIds.LayoutIds.fragment_custom_interstitial_ad_interstitial_list_with_action_listview_item,
							parent, false);
		}

		final ImageView logoView = (ImageView) convertView
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionItemLogoImageView);

		TextView titleView = (TextView) convertView
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionItemTitleTextView);

		TextView descriptionView = (TextView) convertView
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionItemDescriptionTextView);

		final ProgressBar logoProgressBar = (ProgressBar) convertView
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionItemLogoProgressBar);

		final AdModel app = apps.get(position);

		// A new load starts on every getView call. The row is reset and tagged with its ad, so a
		// slow callback for an ad that the recycled row no longer shows is dropped.
		logoView.setTag(app);
		logoView.setImageDrawable(null);
		logoProgressBar.setVisibility(View.VISIBLE);
		new ImageLoader(context, app.getLogoUrl(), new ImageLoader.ImageCallback() {
			@Override
			public void onImageResult(Bitmap bitmap, Exception e) {
				// Compares by reference, so the tag must be the very AdModel object this load was
				// started for.
				if (logoView.getTag() != app) {
					return;
				}
				if (e == null) {
					logoView.setImageBitmap(bitmap);
					logoProgressBar.setVisibility(View.INVISIBLE);
				}
				else {
					// On a failed load the row gets a built-in icon instead of staying blank.
					logoView.setImageResource(ResourceIds.DrawableIds.custom_ads_ic_action_android);
					logoProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		});

		titleView.setText(apps.get(position).getTitle());

		// A null or empty description falls back to a string resource; setText with an int id
		// resolves it.
		if (apps.get(position).getDescription() != null
				&& apps.get(position).getDescription().length() > 0) {
			descriptionView
					.setText(apps.get(position).getDescription());
		} else {
			descriptionView
					.setText(ResourceIds.StringIds.custom_ads_download_for_free_here);
		}
		return convertView;
	}
}
