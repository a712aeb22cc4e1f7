/*
 * Shows the most-liked wallpapers in a two-column grid and opens WallpaperActivity for a tapped
 * wallpaper. onCreateView builds the grid, registers the load-more listener and fetches page 0,
 * which replaces the grid contents. Later pages use the page number from the adapter's scroll
 * helper and are appended only when the fetch succeeds and returns at least one wallpaper.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.recent;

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
	private GridLayoutManager layoutManager;
	private WallpaperGridAdapter adapter;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallpapers_list_recent, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.fragment_wallpapers_list_recent_recycler_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		layoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new WallpaperGridAdapter((BaseActivity) getActivity(), recyclerView, layoutManager);
		recyclerView.setAdapter(adapter);

		// Registered before the first fetch so the scroll helper can ask for more once rows are
		// shown.
		adapter.addLoadMoreListener(loadMoreListener);
		loadWallpapers(0);

		adapter.setClickListener(new WallpaperGridAdapter.OnWallpaperClickListener() {
			@Override
			public void onWallpaperClick(Wallpaper wallpaper) {
				WallpaperActivity.startWithWallpaper((BaseActivity) getActivity(), wallpaper);
			}
		});

		return view;
	}

	private void loadWallpapers(int page) {
		Wallpaper.fetchMostLiked(page, new FindCallback<Wallpaper>() {
			@Override
			public void done(List<Wallpaper> wallpapers, ParseException e) {
				// On error the progress bar stays visible and the grid stays empty, since nothing
				// else hides it.
				if (e == null) {
					progressBar.setVisibility(View.INVISIBLE);
					// Page 0 replaces whatever the adapter holds.
					adapter.replaceWallpapers(wallpapers);
				}
			}
		});
	}

	private EndlessScrollHelper.EndlessScrollListener loadMoreListener = new EndlessScrollHelper.EndlessScrollListener() {
		@Override
		public void onLoadMore() {
			// The fragment keeps no page count and relies on the adapter's scroll helper for the
			// next page.
			Wallpaper.fetchMostLiked(adapter.getScrollHelper().getCurrentPage(), new FindCallback<Wallpaper>() {
				@Override
				public void done(List<Wallpaper> wallpapers, ParseException e) {
					// Errors and empty pages add nothing, so once the server runs out of
					// wallpapers the grid stops growing.
					if (e == null && wallpapers.size() > 0) {
						adapter.appendWallpapers(wallpapers);
					}
				}
			});
		}
	};
}
