/*
 * Feeds the chat tabs' ViewPager from a fixed list of fragments and titles, which
 * ChatsListTabsActivity fills before it attaches the adapter.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ChatsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Parallel lists: the fragment and the title at the same index make one page, and addFragment
     * keeps them in step.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private FragmentManager fragmentManager;

    public ChatsPagerAdapter(FragmentManager manager) {
        super(manager);
        this.fragmentManager = manager;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Returns the live list, not a copy, so callers iterate the same instances the pager shows.
     */
    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Returns the stored instance for the position, so the pager and the activity work on the same
     * fragment objects.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
