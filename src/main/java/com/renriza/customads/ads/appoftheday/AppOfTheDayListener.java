package com.renriza.customads.ads.appoftheday;

import com.renriza.customads.ErrorInfo;
import com.renriza.customads.model.AdModel;

/**
 * Result of AppOfTheDayLoader.load, on the main thread.
 */
public interface AppOfTheDayListener {
    /**
     * The ad to offer; showAppOfTheDay shows it in a dialog.
     */
    void onLoaded(AdModel ad);
    void onError(ErrorInfo error);
}
