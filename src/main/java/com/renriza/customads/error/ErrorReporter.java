/*
 * Sends an ErrorInfo to the server through ErrorReportRequest, but only while AdPreferences
 * reports error reporting as enabled; the request's success and failure results are both ignored.
 */
package com.renriza.customads.error;

import com.renriza.customads.AdPreferences;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.requests.tracking.ErrorReportRequest;

public class ErrorReporter {

    private ErrorInfo error;

    public ErrorReporter(ErrorInfo error) {
        this.error = error;
    }

    public void send() {
        if (AdPreferences.getInstance().isErrorReportingEnabled()) {
            new ErrorReportRequest(error).send(new ReportCallback() {
                @Override
                public void onSuccess() { }

                @Override
                public void onError(ErrorInfo result) {}
            });
        }
    }

    public static void report(ErrorInfo error) {
        // Any exception from building or sending the report is swallowed, so reporting never
        // throws into the caller.
        try {
            new ErrorReporter(error).send();
        } catch (Exception ex) {

        }
    }

}
