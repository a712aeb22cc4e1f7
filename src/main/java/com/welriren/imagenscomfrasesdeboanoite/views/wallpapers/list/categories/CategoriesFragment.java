/*
 * Shows the wallpaper category list and opens WallpapersListActivity for a tapped category. A
 * language is resolved first, taken from the logged-in user's language object or picked from all
 * fetched languages, and only on success is page 0 loaded. If the language lookup fails, no load
 * ever starts, so the list stays empty and the progress bar stays visible. Later pages arrive
 * through the adapter's EndlessScroller, which supplies the page number, and are appended to the
 * list.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.categories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Language;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.models.WallpaperCategory;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.WallpapersListActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class CategoriesFragment extends Fragment {
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private CategoriesAdapter adapter;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallpapers_list_categories, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.fragment_wallpapers_list_categories_recycler_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new CategoriesAdapter((BaseActivity) getActivity(), recyclerView);
		recyclerView.setAdapter(adapter);

		// Set categories language
		if (User.isLoggedIn()) {
			User.getCurrentUser().getLanguage().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(ParseObject parseObject, ParseException e) {
					if (e == null) {
						Language language = (Language) parseObject;
						adapter.setLanguage(language);
						loadCategories(0);
					}
				}
			});
		} else {
			Language.fetchAll(new Language.LanguagesCallback() {
				@Override
				public void done(List<Language> languages, ParseException e) {
					if (e == null) {
						Language language = Language.chooseLanguage(languages);
						adapter.setLanguage(language);
						loadCategories(0);
					}
				}
			});
		}


		adapter.setCategoryClickListener(new CategoriesAdapter.OnCategoryClickListener() {
			@Override
			public void onCategoryClick(WallpaperCategory category, String title) {
				// The category's object id and its already localized title are handed to the next
				// screen.
				WallpapersListActivity.start((BaseActivity) getActivity(), category.getObjectId(), title);
			}
		});

		// loadMoreListener is a field initializer, so it is already non-null by the time
		// onCreateView runs.
		adapter.getPagingLoader().setOnLoadMoreListener(loadMoreListener);

		return view;
	}

	private void loadCategories(int page) {
		WallpaperCategory.fetchPage(page, new FindCallback<WallpaperCategory>() {
			@Override
			public void done(List<WallpaperCategory> wallpaperCategories, ParseException e) {
				// The bar is hidden on failure too. A failed first load therefore leaves an empty
				// list with no spinner.
				progressBar.setVisibility(View.INVISIBLE);
				if (e == null) {
					// Replaced rather than appended, which also resets the paging loader. This
					// method is only ever called with page 0.
					adapter.replaceCategories(wallpaperCategories);
				}
			}
		});
	}

	private EndlessScroller.OnLoadMoreListener loadMoreListener = new EndlessScroller.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// The fragment keeps no page counter of its own and asks the scroller which page to
			// fetch.
			WallpaperCategory.fetchPage(adapter.getPagingLoader().getCurrentPage(), new FindCallback<WallpaperCategory>() {
				@Override
				public void done(List<WallpaperCategory> wallpapers, ParseException e) {
					if (e == null) {
						// An empty page still goes through addCategories and marks the loader
						// loaded. On error nothing is added and setLoaded is not called.
						adapter.addCategories(wallpapers);
					}
				}
			});
		}
	};
}
