/*
 * Sends one ErrorInfo to the ad server's error address and tells the callback whether the request
 * came back without an exception.
 */
package com.renriza.customads.requests.tracking;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.error.ReportCallback;
import com.renriza.customads.requests.ApiRequest;

/**
 * Sends one error of the SDK to the ad server.
 */
public class ErrorReportRequest {

    private final ErrorInfo error;

    public ErrorReportRequest(ErrorInfo error) {
        this.error = error;
    }

    /**
     * The callback must not be null; each response calls onSuccess or onError on it, and the
     * response body is ignored.
     */
    public void send(final ReportCallback callback) {
        // String.valueOf sends a null message as the text "null", while name and step go as they
        // are.
        new ApiRequest(AdsSdk.getErrorUrl())
                .addParam("name", error.getName())
                .addParam("step", error.getStep())
                .addParam("message", String.valueOf(error.getMessage()))
                .setListener(new ApiRequest.ResponseCallback() {
                    @Override
                    public void onResponse(String body, Exception e) {
                        if (e == null) {
                            callback.onSuccess();
                        } else {
                            // The failure is wrapped in a new ErrorInfo naming this class, so the
                            // error being reported isn't passed back.
                            callback.onError(new ErrorInfo("ErrorReportRequest", "send", e.getMessage()));
                        }
                    }
                }).execute();
    }
}
