/*
 * Shows the newest wallpapers in a two-column grid. It fills the grid with the first page when the
 * view is created, then appends later pages when the adapter's scroll helper asks for more. The
 * first page replaces the adapter's contents and hides the progress bar, while later pages are
 * added to the end. A tapped wallpaper opens the detail screen with the loaded object handed over
 * directly.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.recent2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScrollHelper;
import com.welriren.imagenscomfrasesdeboanoite.models.Wallpaper;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.WallpaperGridAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.wallpaper.WallpaperActivity;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public class RecentWallpapersFragment extends Fragment {

    private RecyclerView recyclerView;
    private WallpaperGridAdapter adapter;
    private GridLayoutManager layoutManager;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers_list_recent, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_wallpapers_list_recent_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WallpaperGridAdapter((BaseActivity) getActivity(), recyclerView, layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.addLoadMoreListener(loadMoreListener);
        // Page 0 goes through loadPage, which replaces the list instead of appending to it, so
        // this sets the starting contents.
        loadPage(0);

        adapter.setClickListener(new WallpaperGridAdapter.OnWallpaperClickListener() {
            @Override
            public void onWallpaperClick(Wallpaper wallpaper) {
                // startWithWallpaper stores the object statically, so the detail screen can bind
                // it at once without fetching it again.
                WallpaperActivity.startWithWallpaper((BaseActivity) getActivity(), wallpaper);
            }
        });

        return view;
    }

    /**
     * Loads one page of the newest wallpapers and replaces the grid with it. On an error nothing
     * changes and the progress bar stays visible.
     */
    private void loadPage(int page) {
        Wallpaper.fetchNewest(page, new FindCallback<Wallpaper>() {
            @Override
            public void done(List<Wallpaper> list, ParseException e) {
                if (e == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    adapter.replaceWallpapers(list);
                }
            }
        });
    }

    // Fetches the next page when the list is scrolled towards its end
    private EndlessScrollHelper.EndlessScrollListener loadMoreListener = new EndlessScrollHelper.EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // The page index comes from the adapter's scroll helper, so the paging position is
            // tracked there and not in this fragment.
            Wallpaper.fetchNewest(adapter.getScrollHelper().getCurrentPage(), new FindCallback<Wallpaper>() {
                @Override
                public void done(List<Wallpaper> list, ParseException e) {
                    // An error or an empty page leaves the grid as it is, so paging past the last
                    // wallpaper adds nothing.
                    if (e == null && list.size() > 0) {
                        adapter.appendWallpapers(list);
                    }
                }
            });
        }
    };
}
