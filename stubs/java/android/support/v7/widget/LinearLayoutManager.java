package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager (not served): the orientation of the
 * RecyclerView stand-in and its visible window, which starts at the position last scrolled to.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    /** With a reverse layout, position 0 is drawn last (at the bottom of a vertical list). */
    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    public int findFirstVisibleItemPosition() {
        return getItemCount() == 0 ? -1 : Math.min(recyclerView.scrollPosition, getItemCount() - 1);
    }

    public int findLastVisibleItemPosition() {
        return findFirstVisibleItemPosition();
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findFirstVisibleItemPosition();
    }
}
