/*
 * Callback for loading an ad list: it gets the ads on success, or else the error.
 */
package com.renriza.customads.ads.interstitial;

import com.renriza.customads.ErrorInfo;
import com.renriza.customads.model.AdModel;

import java.util.List;

public interface AppListCallback {
	void onAppsLoaded(List<AdModel> apps);

	void onError(ErrorInfo error);
}
