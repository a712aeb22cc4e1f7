package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout (not served): a pull is a call of
 * {@link #pull()}, which shows the refreshing state and tells the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {

    private OnRefreshListener listener;
    private boolean refreshing;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Only stores the flag; no spinner is shown, unlike the library.
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void pull() {
        refreshing = true;
        if (listener != null)
            listener.onRefresh();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
