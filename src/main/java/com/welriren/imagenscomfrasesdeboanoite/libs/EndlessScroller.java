package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Pages a RecyclerView: when the list is scrolled to within the threshold of its last item, it
 * asks its listener for the next page, once, until setLoaded; setEndReached stops it for good
 * until reset. Pages count from 0, the first page being the one loaded before any scroll.
 */
public class EndlessScroller {

    private final RecyclerView recyclerView;
    private final int visibleThreshold;
    private int currentPage;
    private boolean loading;
    private boolean endReached;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollListener {
        void onScrolled(int dx, int dy);
    }

    public EndlessScroller(RecyclerView recyclerView) {
        this(recyclerView, 2);
    }

    public EndlessScroller(RecyclerView recyclerView, int visibleThreshold) {
        this.recyclerView = recyclerView;
        this.visibleThreshold = visibleThreshold;
        // RecyclerView also calls onScrolled after a layout change, so the check runs even without
        // the user scrolling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (scrollListener != null)
                    scrollListener.onScrolled(dx, dy);
                onListScrolled();
            }
        });
    }

    private void onListScrolled() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Nothing is asked while a page is loading, after the end, without a listener, or with a
        // layout manager that is not a LinearLayoutManager (GridLayoutManager is one).
        if (loading || endReached || loadMoreListener == null || !(layoutManager instanceof LinearLayoutManager))
            return;
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With threshold 2 and 20 items, the next page is asked once item 17 is visible (17 + 2 >=
        // 19). An empty list always passes.
        if (lastVisible + visibleThreshold >= layoutManager.getItemCount() - 1) {
            // Set before the listener runs, so scrolls during the load ask nothing until
            // setLoaded.
            loading = true;
            currentPage++;
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** The page that is loading, or was loaded last. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** How many items the list holds, where the next load starts. */
    public int getOffset() {
        // With no adapter set, this is 0.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setEndReached() {
        endReached = true;
    }

    public boolean isEndReached() {
        return endReached;
    }

    /**
     * Use when the list is emptied and filled again from page 0; the listeners stay.
     */
    public void reset() {
        currentPage = 0;
        loading = false;
        endReached = false;
    }
}
