package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's GridLayoutManager (not served). The RecyclerView stand-in
 * lays every item out in one line, so the span count and span sizes are not drawn.
 */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
