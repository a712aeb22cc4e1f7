package com.welriren.imagenscomfrasesdeboanoite.libs.callbacks;

/**
 * Tells whether something that was loaded is there: an ad, fresh posts, a granted permission.
 */
public interface AdLoadCallback {
    /**
     * True when the thing is there; false when loading failed or found nothing.
     */
    void onLoaded(boolean loaded);
}
