/*
 * Hosts the wallpaper browser: eight list fragments in tabs over a ViewPager, opened on the third
 * tab. On creation it may offer a home-screen shortcut. It uses the intent to decide whether to
 * show the banner ad or record an open-from-shortcut event, and it opens a specific wallpaper when
 * the intent names one.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.LocalPreferences;
import com.welriren.imagenscomfrasesdeboanoite.libs.ShortcutHelper;
import com.welriren.imagenscomfrasesdeboanoite.models.Wallpaper;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.pager.WallpaperPagerAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.categories.CategoriesFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.featured.FeaturedWallpapersFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.filtered.FilteredWallpapersFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.shortcut.ShortcutPrompt;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.wallpaper.WallpaperActivity;

import java.util.ArrayList;

public class WallpapersTabsActivity extends BaseActivity
{

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private WallpaperPagerAdapter adapter;

    private com.b.a.a.a_2 tabCoordinator;

    /**
     * Plain launch with no extras, so onCreate takes the banner branch and opens no wallpaper.
     */
    public static void start(BaseActivity activity)
    {
        Intent intent = new Intent(activity, WallpapersTabsActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Returns true so the base activity treats this screen as one that carries a banner.
     */
    @Override
    protected boolean hasBanner()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers_tabs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow acts like the back button instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        this.viewPager = (ViewPager) findViewById(R.id.content_wallpapers_tabs_container_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.wallpapers_tabs_tab_layout);


        // List order is tab order: categories, two recent lists, featured, then popular for the
        // day, week, month and all time.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new CategoriesFragment());
        fragments.add(new com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.recent.RecentWallpapersFragment());
        fragments.add(new com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.recent2.RecentWallpapersFragment());
        fragments.add(new FeaturedWallpapersFragment());
        fragments.add(FilteredWallpapersFragment.newInstance(Wallpaper.Period.DAILY, getString(R.string.daily_popular)));
        fragments.add(FilteredWallpapersFragment.newInstance(Wallpaper.Period.WEEKLY, getString(R.string.weekly_popular)));
        fragments.add(FilteredWallpapersFragment.newInstance(Wallpaper.Period.MONTHLY, getString(R.string.monthly_popular)));
        fragments.add(FilteredWallpapersFragment.newInstance(Wallpaper.Period.ALL_TIME, getString(R.string.all_time_popular)));

        adapter = new WallpaperPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // setupWithViewPager builds one tab for each adapter page, titled from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the selected tab in step while the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Index 2 is the second recent-wallpapers list, shown first without a scroll animation.
        viewPager.setCurrentItem(2, false);

        // The prompt appears on each creation of this screen until the user accepts. Accepting
        // adds the shortcut, stores the flag so it is not offered again, and tracks the event.
        if (!LocalPreferences.isWallpapersShortcutCreated())
        {
            ShortcutPrompt shortcutPrompt = new ShortcutPrompt(this);
            shortcutPrompt.setListener(new ShortcutPrompt.ShortcutListener()
            {
                @Override
                public void onShortcutRequested()
                {
                    ShortcutHelper.addShortcut(getActivity());
                    LocalPreferences.markWallpapersShortcutCreated();
                    Application.getInstance().trackEventWithLabel("Wallpaper", "CreateShortcut", "Success");
                }
            });
            shortcutPrompt.showThemed();
        }

        // Without extras, or with the new-task flag, the banner is shown. Otherwise there is no
        // banner, and an "activityToOpen" extra equal to "Wallpaper" is tracked as an open from
        // the shortcut.
        if (getIntent().getExtras() == null || hasNewTaskFlag())
        {
            this.getBannerAds().show();
        }
        else
        {
            String activityToOpen = getIntent().getExtras().getString("activityToOpen");

            if (activityToOpen != null && activityToOpen.equals("Wallpaper"))
            {
                Application.getInstance().trackEvent("Wallpaper", "OpenFromShortcut");
            }
        }

        // Open the wallpaper given in the intent extras, if any
        if (getIntent().getExtras() != null)
        {
            Intent intent = getIntent();
            String controller = intent.getStringExtra("controller");
            String wallpaperId = intent.getStringExtra("wallpaperId");

            // Both extras are required; if either is missing, this screen stays open on its tabs.
            if (controller != null && wallpaperId != null)
            {
                WallpaperActivity.startById(this, controller, wallpaperId);
            }
        }

        this.tabCoordinator = new com.b.a.a.a_2(tabLayout, viewPager);
        tabCoordinator.a(true);
    }
}
