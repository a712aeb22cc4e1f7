/*
 * Pages switch at once and listeners only ever get onPageSelected, unlike the library, which also
 * reports scroll offsets and scroll states.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager (not served): it shows the adapter's current page
 * in itself and reports each page change to its listeners.
 */
public class ViewPager extends FrameLayout {

    private FragmentStatePagerAdapter adapter;
    private int currentItem;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == View.NO_ID)
            setId(View.generateViewId());
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                showCurrent();
            }
        });
        showCurrent();
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Out-of-range items are ignored here; the library clamps them to the first or last page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem)
            return;
        currentItem = item;
        showCurrent();
        for (OnPageChangeListener listener : new ArrayList<>(listeners))
            listener.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void showCurrent() {
        if (adapter != null && currentItem < adapter.getCount())
            adapter.showPage(this, currentItem);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
