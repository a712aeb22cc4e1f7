/*
 * Keeps one holder per adapter position as LinearLayout children, with no recycling, whereas the
 * library creates holders only for visible items and reuses them.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (not served). A plain form on LinearLayout: it
 * creates and binds a holder for every adapter position, lays them out in a line and rebuilds on
 * each notify call but a changed or removed item's, which touch only that item. Scrolling to a
 * position moves the visible window and tells the scroll listeners.
 */
public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    int scrollPosition;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setHasFixedSize(boolean fixed) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * No view moves here, and dy is a count of positions rather than the pixel distance the
     * library reports.
     */
    public void scrollToPosition(int position) {
        int dy = position - scrollPosition;
        scrollPosition = position;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners))
            listener.onScrolled(this, 0, dy);
    }

    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null)
            return;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = bind(position);
            holders.add(holder);
            if (holder.itemView.getParent() == null)
                addView(holder.itemView, layoutManager != null && layoutManager.reverseLayout ? 0 : getChildCount());
        }
    }

    @SuppressWarnings("unchecked")
    private ViewHolder bind(int position) {
        int viewType = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        holder.position = position;
        holder.viewType = viewType;
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** A changed item gets a new holder in its place; the others keep theirs, as in the library. */
    void rebind(int position) {
        if (adapter == null || position < 0 || position >= holders.size() || holders.size() != adapter.getItemCount()) {
            rebuild();
            return;
        }
        View old = holders.get(position).itemView;
        int index = indexOfChild(old);
        removeView(old);
        ViewHolder holder = bind(position);
        holders.set(position, holder);
        if (holder.itemView.getParent() == null)
            addView(holder.itemView, index);
    }

    /** A removed item's holder goes; the later ones move up a position without a new bind. */
    void remove(int position) {
        if (adapter == null || position < 0 || position >= holders.size() || holders.size() != adapter.getItemCount() + 1) {
            rebuild();
            return;
        }
        removeView(holders.remove(position).itemView);
        for (int i = position; i < holders.size(); i++)
            holders.get(i).position = i;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null)
                recyclerView.rebuild();
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null)
                recyclerView.rebind(position);
        }

        public final void notifyItemRemoved(int position) {
            if (recyclerView != null)
                recyclerView.remove(position);
        }

        /**
         * Rebuilds every holder, where the library updates only the given range.
         */
        public final void notifyItemRangeInserted(int start, int count) {
            notifyDataSetChanged();
        }

        /**
         * Rebuilds every holder, where the library rebinds only the given range.
         */
        public final void notifyItemRangeChanged(int start, int count) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return viewType;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        boolean reverseLayout;

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
