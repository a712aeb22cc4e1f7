/*
 * Adds nothing to EndlessScroller but a listener type that is an OnLoadMoreListener under another
 * name; the one-argument constructor keeps the parent's default threshold of 2.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.support.v7.widget.RecyclerView;

/**
 * The EndlessScroller of the photo and wallpaper grids.
 */
public class EndlessScrollHelper extends EndlessScroller {

    public interface EndlessScrollListener extends OnLoadMoreListener {
    }

    public EndlessScrollHelper(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public EndlessScrollHelper(RecyclerView recyclerView, int visibleThreshold) {
        super(recyclerView, visibleThreshold);
    }
}
