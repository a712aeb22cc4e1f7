package com.welriren.imagenscomfrasesdeboanoite.libs.callbacks;

import com.parse.ParseException;

/**
 * A yes or no from the backend: following, liked, shared.
 */
public interface FollowStatusCallback {
    /**
     * e is the backend's error, null when the call succeeded.
     */
    void done(boolean status, ParseException e);
}
