package android.support.v4.app;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's FragmentStatePagerAdapter (not served): the ViewPager
 * stand-in asks it for the page to show. As with the library's default offscreen limit, the pages
 * beside the current one stay added, each in its own frame in the pager, and only the current one
 * is visible; after notifyDataSetChanged a page whose fragment changed is replaced.
 */
public abstract class FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> pages = new SparseArray<>();
    private final SparseArray<View> frames = new SparseArray<>();
    private boolean changed;
    private Runnable observer;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
        changed = true;
        if (observer != null)
            observer.run();
        changed = false;
    }

    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    public void showPage(ViewGroup pager, int position) {
        android.app.FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        for (int i = pages.size() - 1; i >= 0; i--) {
            int page = pages.keyAt(i);
            if (Math.abs(page - position) > 1 || page >= getCount() || (changed && pages.valueAt(i) != getItem(page))) {
                // Removed without saving its state, unlike the library, which keeps the state to
                // restore the page later.
                transaction.remove(pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int page = Math.max(0, position - 1); page <= Math.min(getCount() - 1, position + 1); page++) {
            if (pages.get(page) != null)
                continue;
            if (frames.get(page) == null) {
                FrameLayout frame = new FrameLayout(pager.getContext());
                frame.setId(View.generateViewId());
                pager.addView(frame);
                frames.put(page, frame);
            }
            pages.put(page, getItem(page));
            transaction.add(frames.get(page).getId(), pages.get(page));
        }
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < frames.size(); i++)
            frames.valueAt(i).setVisibility(frames.keyAt(i) == position ? View.VISIBLE : View.GONE);
    }
}
