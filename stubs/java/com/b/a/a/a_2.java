package com.b.a.a;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for a TabLayout + ViewPager helper (obfuscated, not served), under the names the app
 * calls: it ties the tabs to the pager, and a(true) makes a tap on a tab select its page.
 */
public class a_2 {

    private final TabLayout tabLayout;
    private final ViewPager viewPager;

    public a_2(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public void a(boolean linked) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            final int position = i;
            tabLayout.getChildAt(i).setOnClickListener(!linked ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }
}
