package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentStatePagerAdapter (not served): the ViewPager
 * stand-in asks it for the page to show, which replaces the fragment in the pager's container.
 */
public abstract class FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private android.app.Fragment current;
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
        if (observer != null)
            observer.run();
    }

    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    public void showPage(ViewGroup container, int position) {
        Fragment next = getItem(position);
        if (next == current)
            return;
        android.app.FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        if (current != null)
            transaction.remove(current);
        current = next;
        transaction.add(container.getId(), current).commitNowAllowingStateLoss();
    }
}
