/*
 * Supplies a view pager with a list of fragments built by the caller, one page per fragment in
 * list order. FragmentStatePagerAdapter creates the pages and saves their state through the given
 * manager. Each tab title is chosen by the fragment's class.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.categories.CategoriesFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.featured.FeaturedWallpapersFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.filtered.FilteredWallpapersFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.recent.RecentWallpapersFragment;

import java.util.ArrayList;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

  private FragmentManager fragmentManager;
  private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

  /**
   * The list is kept by reference. Later changes to it reach the pager once notifyDataSetChanged
   * is called.
   */
  public WallpaperPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
    super(fm);

    fragmentManager = fm;
    this.fragments = fragments;
  }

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
    if (fragments.get(position) instanceof RecentWallpapersFragment) {
      return Application.getAppContext().getString(R.string.recent);
    }
    if (fragments.get(position) instanceof CategoriesFragment) {
      return Application.getAppContext().getString(R.string.categories);
    }
    if (fragments.get(position) instanceof FeaturedWallpapersFragment) {
      return Application.getAppContext().getString(R.string.featured);
    }

    if (fragments.get(position) instanceof FilteredWallpapersFragment) {
      return ((FilteredWallpapersFragment) fragments.get(position)).getTitle();
    }

    return "";
  }
}
