package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager (not served): the visible window of the
 * RecyclerView stand-in, which starts at the position last scrolled to, and its order.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** With a reverse layout, position 0 is drawn last (at the bottom of a vertical list). */
    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    public int findFirstVisibleItemPosition() {
        return getItemCount() == 0 ? -1 : Math.min(recyclerView.scrollPosition, getItemCount() - 1);
    }

    public int findLastVisibleItemPosition() {
        // Equals the first here; the library returns the last shown item.
        return findFirstVisibleItemPosition();
    }
}
