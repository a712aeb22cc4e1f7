package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the support library's NotificationCompat (not served): its Builder is the
 * framework's, so build() makes a real Notification.
 */
public class NotificationCompat {

    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final int VISIBILITY_PRIVATE = Notification.VISIBILITY_PRIVATE;
    public static final String CATEGORY_MESSAGE = Notification.CATEGORY_MESSAGE;

    public static class Builder extends Notification.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
