/*
 * Callback that receives an ErrorInfo describing a failed operation.
 */
package com.renriza.customads.callback;

import com.renriza.customads.ErrorInfo;

public interface ErrorListener {
    void onError(ErrorInfo error);
}
