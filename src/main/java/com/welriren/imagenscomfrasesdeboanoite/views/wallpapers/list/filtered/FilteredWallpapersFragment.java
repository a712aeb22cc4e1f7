/*
 * Shows the ranked wallpapers for one Wallpaper.Period in a two-column grid and opens
 * WallpaperActivity for a tapped wallpaper. The period and title live both in fields and in the
 * fragment arguments. onCreateView restores them from the arguments first, so every fetch after
 * recreation uses the right period. Page 0 replaces the grid contents, and later pages are
 * requested with the adapter's scroll helper page number and appended only when non-empty.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.filtered;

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

public class FilteredWallpapersFragment extends Fragment {
	private String title;
	/**
	 * The period passed to every fetchRanked call. It is written only by setCategoryAndTitle.
	 */
	private Wallpaper.Period category;

	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private WallpaperGridAdapter adapter;
	private ProgressBar progressBar;

	/**
	 * The period and title are also kept in the arguments, so a fragment recreated by the system
	 * gets both back.
	 */
	public static FilteredWallpapersFragment newInstance(Wallpaper.Period category, String title) {
		FilteredWallpapersFragment fragment = new FilteredWallpapersFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("category", category);
		arguments.putString("title", title);
		fragment.setArguments(arguments);
		// The fields are also set directly so getTitle returns the title right after newInstance,
		// before any view exists.
		fragment.setCategoryAndTitle(category, title);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments holding "category" and "title" as newInstance stores them. Without
		// arguments, getArguments returns null and this line throws.
		setCategoryAndTitle((Wallpaper.Period) getArguments().getSerializable("category"), getArguments().getString("title"));
		View view = inflater.inflate(R.layout.fragment_wallpapers_list_recent, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.fragment_wallpapers_list_recent_recycler_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		layoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new WallpaperGridAdapter((BaseActivity) getActivity(), recyclerView, layoutManager);
		recyclerView.setAdapter(adapter);

		// Registered before the first load so scrolling can request more pages as soon as rows
		// appear.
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

	public void setCategoryAndTitle(Wallpaper.Period category, String title) {
		this.category = category;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	private void loadWallpapers(int page) {
		Wallpaper.fetchRanked(category, page, new FindCallback<Wallpaper>() {
			@Override
			public void done(List<Wallpaper> wallpapers, ParseException e) {
				// The progress bar is hidden only on success. After an error the spinner stays and
				// the grid stays empty.
				if (e == null) {
					progressBar.setVisibility(View.INVISIBLE);
					// The first page replaces any existing items instead of adding to them.
					adapter.replaceWallpapers(wallpapers);
				}
			}
		});
	}

	/**
	 * Created when the fragment is constructed, so it already exists when onCreateView registers
	 * it with the adapter.
	 */
	private EndlessScrollHelper.EndlessScrollListener loadMoreListener = new EndlessScrollHelper.EndlessScrollListener() {
		@Override
		public void onLoadMore() {
			// The page number comes from the adapter's scroll helper, not from a counter in this
			// fragment.
			Wallpaper.fetchRanked(category, adapter.getScrollHelper().getCurrentPage(), new FindCallback<Wallpaper>() {
				@Override
				public void done(List<Wallpaper> wallpapers, ParseException e) {
					// An error or an empty page leaves the grid unchanged, so a short last page
					// ends appending.
					if (e == null && wallpapers.size() > 0) {
						adapter.appendWallpapers(wallpapers);
					}
				}
			});
		}
	};
}
