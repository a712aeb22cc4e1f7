/*
 * Shows one wallpaper category as a paged two-column grid. It is launched through start with the
 * category id and title as extras. It fetches the category by id, loads page 0 into the grid
 * adapter, then fetches a further page each time the adapter's scroll helper asks for more and
 * appends it. Tapping a wallpaper opens it in WallpaperActivity.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScrollHelper;
import com.welriren.imagenscomfrasesdeboanoite.models.Wallpaper;
import com.welriren.imagenscomfrasesdeboanoite.models.WallpaperCategory;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.wallpaper.WallpaperActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class WallpapersListActivity extends BaseActivity {

  private RecyclerView recyclerView;
  private GridLayoutManager layoutManager;
  private WallpaperGridAdapter adapter;

  private ProgressBar progressBar;

  private WallpaperCategory category;

  /**
   * These two extra keys must match the ones onCreate reads back. A key that is absent comes back
   * from the Bundle as null.
   */
  public static void start(BaseActivity activity, String wallpaperCategoryId, String wallpaperCategoryTitle) {
    Intent intent = new Intent(activity, WallpapersListActivity.class);

    Bundle bundle = new Bundle();
    bundle.putString("wallpaperCategoryId", wallpaperCategoryId);
    bundle.putString("wallpaperCategoryTitle", wallpaperCategoryTitle);
    intent.putExtras(bundle);

    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wallpapers_list);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    recyclerView = (RecyclerView) findViewById(R.id.content_wallpapers_list_recycler_view);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    // Two columns. The adapter's span lookup gives each ad row both of them.
    layoutManager = new GridLayoutManager(this, 2);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new WallpaperGridAdapter(this, recyclerView, layoutManager);
    recyclerView.setAdapter(adapter);


    // getExtras returns null for an intent with no extras, so this expects a launch through start.
    final String categoryId = getIntent().getExtras().getString("wallpaperCategoryId");
    setTitle(getIntent().getExtras().getString("wallpaperCategoryTitle"));

    // Both done overloads are overridden and route to handleCategory, so the result is handled
    // whichever one the callback calls. The first one casts the throwable to ParseException.
    WallpaperCategory.fetchById(categoryId, new GetCallback() {
      @Override
      public void done(Object object, Throwable throwable) {
        handleCategory((WallpaperCategory) object, (ParseException) throwable);
      }

      @Override
      public void done(ParseObject object, ParseException e) {
        handleCategory((WallpaperCategory) object, e);
      }

      // On error the category stays null, no page loads and the progress bar is hidden.
      public void handleCategory(WallpaperCategory category, ParseException e) {
        if (e == null) {
          WallpapersListActivity.this.category = category;
          loadPage(0);
        } else {
          progressBar.setVisibility(View.INVISIBLE);
        }
      }
    });


    adapter.addLoadMoreListener(loadMoreListener);
    adapter.setClickListener(new WallpaperGridAdapter.OnWallpaperClickListener() {
      @Override
      public void onWallpaperClick(Wallpaper wallpaper) {
        WallpaperActivity.startWithWallpaper(getActivity(), wallpaper);
      }
    });
  }

  @Override
  protected boolean hasBanner() {
    return true;
  }

  /**
   * Only page 0 comes through here, and its result replaces the grid. On error nothing changes and
   * the progress bar stays visible.
   */
  private void loadPage(int page) {
    Wallpaper.fetchByCategory(category, page, new FindCallback<Wallpaper>() {
      @Override
      public void done(List<Wallpaper> list, ParseException e) {
        if (e == null) {
          progressBar.setVisibility(View.INVISIBLE);
          adapter.replaceWallpapers(list);
        }
      }
    });
  }

  /**
   * The page number comes from the scroll helper, not from a local counter. A failed or empty
   * result appends nothing.
   */
  private EndlessScrollHelper.EndlessScrollListener loadMoreListener = new EndlessScrollHelper.EndlessScrollListener() {
    @Override
    public void onLoadMore() {
      int page = adapter.getScrollHelper().getCurrentPage();

      Wallpaper.fetchByCategory(category, page, new FindCallback<Wallpaper>() {
        @Override
        public void done(List<Wallpaper> list, ParseException e) {
          if (e == null && list.size() > 0) {
            adapter.appendWallpapers(list);
          }
        }
      });
    }
  };

}
