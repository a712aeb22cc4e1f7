package com.welriren.imagenscomfrasesdeboanoite.base;

import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.libs.RelativeTimeFormatter;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    public interface FormatterCallback {
        void done(RelativeTimeFormatter formatter, ParseException e);
    }

    /**
     * The difference from date1 to date2 in the given unit, rounded down.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // convert drops the fraction toward zero: 90 minutes gives 1 in HOURS, and date2 before
        // date1 gives a negative, -90 minutes giving -1.
        return timeUnit.convert(date2.getTime() - date1.getTime(), TimeUnit.MILLISECONDS);
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat per call, as one instance is not safe to share across threads;
        // month and day names follow the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Builds a formatter against the server's clock, so times read right on a device whose clock
     * is off.
     */
    public static void loadFormatter(final FormatterCallback callback) {
        CloudFunctions.getServerTime(new CloudFunctions.TimeCallback() {
            @Override
            public void onResult(Long timestamp, ParseException e) {
                // On failure the callback gets a null formatter together with the error.
                callback.done(e == null ? new RelativeTimeFormatter(timestamp) : null, e);
            }
        });
    }
}
