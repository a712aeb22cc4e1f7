package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats times relative to the server's clock; the offset from the device's clock is taken when
 * the formatter is made.
 */
public class RelativeTimeFormatter {

    private final long offset;

    public RelativeTimeFormatter(long serverTime) {
        // Positive when the server's clock runs ahead: server at 10:05 and device at 10:00 give +5
        // minutes.
        this.offset = serverTime - System.currentTimeMillis();
    }

    /**
     * "5 minutes ago" and the like, in the device's language.
     */
    public String format(Date date) {
        // Minutes are the smallest unit, so spans under a minute are not told in seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis() + offset, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The same moment on the device's clock.
     */
    public Date convertDate(Date date) {
        return new Date(date.getTime() - offset);
    }
}
