/*
 * Outcome of sending an error report: success, or failure with an ErrorInfo.
 */
package com.renriza.customads.error;

import com.renriza.customads.ErrorInfo;

public interface ReportCallback {
    void onSuccess();
    void onError(ErrorInfo error);
}
