/*
 * Shows wallpaper categories as a vertical list of titled rows and passes taps to a listener. The
 * adapter owns the category list, the language used to build titles, and an EndlessScroller
 * attached to the same RecyclerView. addCategories appends a page and then calls setLoaded on the
 * scroller, while replaceCategories swaps the whole list and calls reset. Titles come from
 * getLocalizedName with whatever language setLanguage last stored, so rows bound before
 * setLanguage is called pass a null language.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.categories;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Language;
import com.welriren.imagenscomfrasesdeboanoite.models.WallpaperCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public interface OnCategoryClickListener {
		void onCategoryClick(WallpaperCategory category, String title);
	}

	/**
	 * Backing list for every row, where list index equals adapter position. Only addCategories and
	 * replaceCategories change it, and each follows the change with notifyDataSetChanged.
	 */
	private ArrayList<WallpaperCategory> categories = new ArrayList<>();
	private Language language;
	private BaseActivity activity;
	private OnCategoryClickListener categoryClickListener;
	/**
	 * Built from the RecyclerView given to the constructor. The fragment reaches it through
	 * getPagingLoader to register its load-more listener.
	 */
	private EndlessScroller pagingLoader;

	public CategoriesAdapter(BaseActivity activity, RecyclerView recyclerView) {
		super();
		this.activity = activity;
		this.pagingLoader = new EndlessScroller(recyclerView);
	}

	public void setCategoryClickListener(OnCategoryClickListener listener) {
		this.categoryClickListener = listener;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public EndlessScroller getPagingLoader() {
		return this.pagingLoader;
	}

	public void addCategories(List<WallpaperCategory> wallpapers) {
		categories.addAll(wallpapers);
		notifyDataSetChanged();
		// Marked loaded only after the new rows are in the list and the view has been notified.
		pagingLoader.setLoaded();
	}

	public void replaceCategories(List<WallpaperCategory> wallpapers) {
		categories.clear();
		categories.addAll(wallpapers);
		notifyDataSetChanged();
		// Replacing starts the list over, so the scroller is reset here instead of being marked
		// loaded as in addCategories.
		pagingLoader.reset();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// All rows share one layout, so viewType is passed along but never read.
		return createCategoryViewHolder(parent, viewType);
	}

	public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.fragment_wallpapers_list_categories_item, parent, false);

		return new CategoryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever returns CategoryViewHolder
		// instances.
		final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
		final WallpaperCategory category = categories.get(position);

		categoryViewHolder.title.setText(category.getLocalizedName(language));
		// The listener is set again on every bind because holders are recycled. The closure
		// captures this binding's category, so a reused row reports its current item.
		categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps that happen before setCategoryClickListener has been called are dropped.
				if (categoryClickListener != null) {
					categoryClickListener.onCategoryClick(category, category.getLocalizedName(language));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public static class CategoryViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout container;
		public ImageView preview;
		public TextView title;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			// Each view is looked up once per inflated row, not on every bind.
			container = (LinearLayout) itemView.findViewById(R.id.fragment_wallpapers_list_categories_item_container_linear_layout);
			preview = (ImageView) itemView.findViewById(R.id.fragment_wallpapers_list_categories_item_preview_image_view);
			title = (TextView) itemView.findViewById(R.id.fragment_wallpapers_list_categories_item_title_text_view);
		}
	}
}
