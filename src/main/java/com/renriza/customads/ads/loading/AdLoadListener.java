/*
 * Result callback for an ad load: either the list of loaded ads or an error.
 */
package com.renriza.customads.ads.loading;

import com.renriza.customads.ErrorInfo;
import com.renriza.customads.model.AdModel;

import java.util.List;

public interface AdLoadListener {

    void onAdsLoaded(List<AdModel> result);

    void onAdFailed(ErrorInfo error);

}
