/*
 * Callbacks a host receives from the interstitial fragment for list display, errors, detaching,
 * button taps and item taps.
 */
package com.renriza.customads.ads.interstitial;

import com.renriza.customads.ErrorInfo;

public interface InterstitialListener {
	void onListShown();

	void onError(ErrorInfo error);

	void onDetached();

	void onCloseClicked();

	void onActionClicked();

	void onItemSelected();
}
