/*
 * Shows the interstitial's list of ads in a support-library fragment. The description and button
 * texts travel in the fragment arguments. onCreateView builds a FrameLayout root, inflates the
 * list layout into it and starts the list load. A loaded list fills an InterstitialAdapter, hides
 * the progress bar, shows the container and reports an impression for each ad; a load error, or an
 * empty list when a listener is set, goes to the listener and closes the host activity. Item taps
 * open the store or web page, and both buttons tell the listener and finish the activity.
 */
package com.renriza.customads.ads.interstitial;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ResourceIds;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.referrer.ReferrerReceiver;
import com.renriza.customads.requests.loaders.InterstitialListLoader;
import com.renriza.customads.requests.tracking.AdEventTracker;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdFragment extends Fragment implements
		View.OnClickListener {

	private String description;
	private String buttonText;
	private List<AdModel> apps;
	private InterstitialListener listener;

	private RelativeLayout container;
	private ListView listView;
	private ProgressBar progressBar;
	private Button actionButton;
	private TextView descriptionView;
	private ImageView closeButton;
	private LinearLayout optionsLayout;

	private String query = null;
	private boolean hideOptions = false;

	/** Used by the system to recreate the fragment; the texts come back from its arguments. */
	public InterstitialAdFragment() {
	}

	/**
	 * Stores the texts as arguments, so a recreated fragment gets them back.
	 */
	public InterstitialAdFragment(String description, String buttonText) {
		Bundle arguments = new Bundle();
		arguments.putString(InterstitialActivity.EXTRA_DESCRIPTION, description);
		arguments.putString(InterstitialActivity.EXTRA_BUTTON_TEXT, buttonText);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read on each view creation, so a recreated fragment restores both texts from its
		// arguments.
		description = getArguments().getString(InterstitialActivity.EXTRA_DESCRIPTION);
		buttonText = getArguments().getString(InterstitialActivity.EXTRA_BUTTON_TEXT);
		// This root stays the fragment's view for its life; bindViews replaces only its children,
		// which onConfigurationChanged relies on.
		FrameLayout layout = new FrameLayout(getActivity());

		bindViews(inflater, layout);

		// loadApps reuses a list already held, so a second view creation on the same instance
		// skips a new load.
		loadApps();

		return layout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflates the layout into the existing root after a configuration change and shows the
		// already loaded list again; a list still loading is shown when it arrives.
		bindViews(LayoutInflater.from(getActivity()), (ViewGroup) getView());

		if (apps != null) {
			showApps();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (listener != null) {
			listener.onDetached();
		}
	}

	private void bindViews(LayoutInflater inflater, ViewGroup container) {

		// Clearing first keeps a second bind from stacking two copies of the layout; every view
		// field below is then pointed at the new views.
		container.removeAllViewsInLayout();

		// With a non-null root the layout is attached and the root itself is returned, so the
		// lookups below search the whole root.
		View root = inflater
				.inflate(
						ResourceIds.LayoutIds.fragment_custom_interstitial_ad_interstitial_list_with_action,
						container);

		this.container = (RelativeLayout) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialContainerRelativeLayout);

		listView = (ListView) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionDownloadItemsListView);

		progressBar = (ProgressBar) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionProgressBar);

		actionButton = (Button) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionActionButton);

		descriptionView = (TextView) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionDescriptionTextView);

		closeButton = (ImageView) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionCloseImageView);

		optionsLayout = (LinearLayout) root
				.findViewById(ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionOptionsLinearLayout);

		closeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		// Both texts are reapplied from fields on each bind, which keeps them across a rebind.
		actionButton.setText(buttonText);
		descriptionView.setText(description);

		if (hideOptions) {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	private void loadApps() {
		// An empty held list counts as not loaded and starts a fresh load.
		if (apps != null && apps.size() != 0) {
			showApps();
		} else {
			InterstitialListLoader.loadFrom(query,
					new AppListCallback() {
						@Override
						public void onAppsLoaded(List<AdModel> apps) {
							// The user may have closed the screen while the list was loading.
							if (getActivity() == null) {
								return;
							}
							InterstitialAdFragment.this.apps = apps;
							// A null or empty result becomes an error that goes to the listener,
							// and the activity is finished. With no listener registered,
							// finishWithError is not called, so the activity stays open.
							if (apps != null && apps.size() > 0) {
								showApps();
							} else {
								if (listener != null) {
									ErrorInfo info = new ErrorInfo(
											this.getClass(),
											"there are not apps avaible, try later",
											AdsSdk.getApplication()
													.getString(
															ResourceIds.StringIds.custom_ads_error_unknown));
									finishWithError(info);
								}
							}
						}

						@Override
						public void onError(ErrorInfo error) {
							// finishWithError checks for a missing activity itself.
							finishWithError(error);
						}
					});
		}
	}

	private void showApps() {

		// A new adapter is built on each call, because after a configuration change bindViews has
		// replaced the ListView.
		InterstitialAdapter adapter = new InterstitialAdapter(
				getActivity(), apps);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the fragment's list, the same list the adapter was given.
				AdModel app = apps.get(position);
				launchApp(app);
				if (listener != null) {
					listener.onItemSelected();
				}
			}
		});

		// INVISIBLE keeps the progress bar's space in the layout.
		progressBar.setVisibility(View.INVISIBLE);
		container.setVisibility(View.VISIBLE);

		if (listener != null) {
			listener.onListShown();
		}

		// Each ad is reported as shown once per showApps call, so a configuration change reports
		// the impressions again.
		ArrayList<String> uuids = new ArrayList<String>();

		for (AdModel a : apps) {
			uuids.add(a.getAdId());
		}

		for (String uuid : uuids) AdEventTracker.reportShown(uuid);
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionCloseImageView) {
			if (listener != null) {
				listener.onCloseClicked();
			}
			// Both buttons tell the listener first and then finish the host activity; onDetach
			// follows when the fragment is torn down.
			getActivity().finish();
		} else if (id == ResourceIds.ViewIds.customInterstitialAdInterstitialListWithActionActionButton) {
			if (listener != null) {
				listener.onActionClicked();
			}
			getActivity().finish();
		}
	}

	private void launchApp(AdModel app) {
		String referrerString = ReferrerReceiver.buildReferrerParams(AdsSdk
				.buildUtmParams(app.getAdId()));
		// An empty package name goes straight to the web URL. Otherwise the store URI is tried,
		// and the web URL is used if startActivity throws.
		if (app.getPackageName().length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + app.getPackageName()
						+ referrerString));
				getActivity().startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(app.getWebUrl()
						+ referrerString));
				getActivity().startActivity(intent);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(app.getWebUrl()
					+ referrerString));
			getActivity().startActivity(intent);
		}

		// The click is reported after the intent is started, whichever branch ran.
		AdEventTracker.reportClick(app.getAdId());
	}

	private void finishWithError(ErrorInfo error) {
		if (listener != null) {
			listener.onError(error);
		}
		// Closes the host activity even when no listener is registered, unless it has gone already.
		if (getActivity() != null) {
			this.getActivity().finish();
		}
	}
}
