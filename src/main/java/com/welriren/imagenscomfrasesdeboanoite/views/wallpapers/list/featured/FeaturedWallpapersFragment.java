/*
 * onCreateView builds a two-column grid whose adapter owns the scroll helper. Page 0 is queried at
 * once, and every load-more call queries the helper's current page. Each query fetches up to 30
 * featured, not hidden wallpapers, newest first, with their photo and category objects included.
 * The fragment must be hosted by a BaseActivity, because both the adapter and the wallpaper screen
 * get the activity cast to that type.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.featured;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScrollHelper;
import com.welriren.imagenscomfrasesdeboanoite.models.Wallpaper;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.WallpaperGridAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.wallpaper.WallpaperActivity;

import java.util.List;

/**
 * Grid of the featured wallpapers (marked "featured" on the backend), newest first, two per row,
 * paged on scroll.
 */
public class FeaturedWallpapersFragment extends Fragment {

    private WallpaperGridAdapter adapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers_list_recent, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_wallpapers_list_recent_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperGridAdapter((BaseActivity) getActivity(), recyclerView, layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.addLoadMoreListener(new EndlessScrollHelper.EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                loadWallpapers(adapter.getScrollHelper().getCurrentPage());
            }
        });
        adapter.setClickListener(new WallpaperGridAdapter.OnWallpaperClickListener() {
            @Override
            public void onWallpaperClick(Wallpaper wallpaper) {
                WallpaperActivity.startWithWallpaper((BaseActivity) getActivity(), wallpaper);
            }
        });
        loadWallpapers(0);
        return view;
    }

    private void loadWallpapers(final int page) {
        ParseQuery<Wallpaper> query = ParseQuery.getQuery(Wallpaper.class);
        query.whereEqualTo("featured", true);
        // Excludes only wallpapers whose hidden field is true.
        query.whereNotEqualTo("hidden", true);
        // Offset paging: page 2 skips 60 and returns wallpapers 61 to 90 of the ordering.
        query.setSkip(page * 30);
        query.setLimit(30);
        query.orderByDescending("createdAt");
        // include brings the pointed photo and category objects back with each wallpaper in the
        // same request.
        query.include("photo");
        query.include("category");
        query.findInBackground(new FindCallback<Wallpaper>() {
            @Override
            public void done(List<Wallpaper> wallpapers, ParseException e) {
                // On an error the callback returns before touching the view.
                if (e != null)
                    return;
                progressBar.setVisibility(View.INVISIBLE);
                // Page 0 replaces the grid even when it is empty; later pages add rows only when
                // they brought some.
                if (page == 0)
                    adapter.replaceWallpapers(wallpapers);
                else if (wallpapers.size() > 0)
                    adapter.appendWallpapers(wallpapers);
            }
        });
    }
}
