/*
 * Each tab here is a plain TextView added directly as a child, unlike the design library's
 * TabLayout, which keeps its tabs inside one inner strip view; these tabs are built once and don't
 * follow later changes to the adapter.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's TabLayout (not served): one tab (a TextView with the page
 * title) per pager page; a tap selects the page, and a page change selects the tab.
 */
public class TabLayout extends LinearLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
        selectTab(viewPager.getCurrentItem());
    }

    void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
    }

    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            tabLayout.selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
