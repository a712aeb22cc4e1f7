/*
 * Keeps a two-column grid of wallpapers with native ad cells mixed in, backed by one list of
 * WallpaperItem wrappers. Callers pass in pages of wallpapers. insertAds puts null placeholders
 * into that incoming list, and wrapWallpapers turns each null into a network ad item and each
 * wallpaper into a wallpaper item. The adapter then rebinds. Ad cells span the whole row. A
 * network ad that fails to load is swapped in place for an in-house ad, and an in-house ad that
 * fails is removed; both edits are posted to the looper instead of being made during binding. Each
 * wallpaper's photo is fetched when its cell is bound.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScrollHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.AdLoadCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Wallpaper;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.NetworkNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.binders.FeedItemBinder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.NewsfeedAdViewHolder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class WallpaperGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface OnWallpaperClickListener {
    void onWallpaperClick(Wallpaper wallpaper);
  }

  private OnWallpaperClickListener clickListener;
  private BaseActivity activity;
  private EndlessScrollHelper scrollHelper;
  private GridLayoutManager layoutManager;
  private List<WallpaperItem> items = new ArrayList<>();
  private RecyclerView recyclerView;

  /**
   * Spacing used by insertAds: a placeholder goes in at each loop index that is a multiple of this
   * value.
   */
  private static int adInterval = 10;

  /**
   * Tagged wrapper for one grid row. Each constructor sets exactly one payload field and the
   * matching type, so the getters for the other two payloads return null.
   */
  public static class WallpaperItem {

    private enum ItemType {
      WALLPAPER,
      NATIVE_AD,
      OC_NATIVE_AD
    }

    private NetworkNativeAd nativeAd;
    private OcNativeAd ocNativeAd;
    private Wallpaper wallpaper;
    private ItemType type;

    public WallpaperItem(Wallpaper wallpaper) {
      this.wallpaper = wallpaper;
      type = ItemType.WALLPAPER;
    }

    public WallpaperItem(NetworkNativeAd nativeAd) {
      this.nativeAd = nativeAd;
      this.type = ItemType.NATIVE_AD;
    }

    public WallpaperItem(OcNativeAd ad) {
      this.ocNativeAd = ad;
      this.type = ItemType.OC_NATIVE_AD;
    }


    public Wallpaper getWallpaper() {
      return wallpaper;
    }

    public NetworkNativeAd getNativeAd() {
      return nativeAd;
    }

    public OcNativeAd getOcNativeAd() {
      return ocNativeAd;
    }

    public ItemType getType() {
      return type;
    }

    /**
     * Maps the list one to one. Each null left by insertAds becomes a network ad row with the dark
     * layout, and every other entry becomes a wallpaper row. The activity must be a BaseActivity,
     * because it is cast for the ad.
     */
    public static List<WallpaperItem> wrapWallpapers(Activity activity, List<Wallpaper> wallpapers) {
      List<WallpaperItem> items = new ArrayList<>();
      for (Wallpaper wallpaper : wallpapers) {
        if (wallpaper == null) {
          items.add(new WallpaperItem(new NetworkNativeAd((BaseActivity) activity, NetworkNativeAd.AdLayoutMode.DARK)));
        } else {
          items.add(new WallpaperItem(wallpaper));
        }
      }

      return items;
    }
  }


  /**
   * Public setters
   */
  public void setClickListener(OnWallpaperClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void addLoadMoreListener(EndlessScrollHelper.EndlessScrollListener endlessScrollListener) {
    scrollHelper.setOnLoadMoreListener(endlessScrollListener);
  }

  public EndlessScrollHelper getScrollHelper() {
    return scrollHelper;
  }


  /**
   * configureSpanLookup reads layoutManager, so it must run after that field is assigned.
   */
  public WallpaperGridAdapter(BaseActivity activity, RecyclerView recyclerView, GridLayoutManager gridLayoutManager) {
    super();

    this.activity = activity;
    scrollHelper = new EndlessScrollHelper(recyclerView, 10);
    layoutManager = gridLayoutManager;
    this.recyclerView = recyclerView;

    configureSpanLookup();
  }

  /**
   * Public methods
   */
  public void appendWallpapers(List<Wallpaper> wallpapers) {
    insertAds(wallpapers, false);
    items.addAll(WallpaperItem.wrapWallpapers(this.activity, wallpapers));
    notifyDataSetChanged();
    scrollHelper.setLoaded();
  }

  /**
   * Clears every row, old ads included, then rebuilds from the new list. Unlike appending, index 0
   * of a fresh list never gets an ad, and the scroll helper is reset instead of marked loaded.
   */
  public void replaceWallpapers(List<Wallpaper> wallpapers) {
    items.clear();
    insertAds(wallpapers, true);

    items.addAll(WallpaperItem.wrapWallpapers(this.activity, wallpapers));
    notifyDataSetChanged();
    scrollHelper.reset();
  }

  // Inserts null placeholders into the list where native ads will be shown
  private void insertAds(List<Wallpaper> wallpapers, boolean first) {
    try {
      // The bound is fixed before any insert, so added nulls don't extend the loop. Each insert
      // shifts later items right by one, and adHere alternates between inserting at i and at i +
      // 1. With 25 wallpapers and first true: i = 10 inserts at 10 and i = 20 inserts at 21. With
      // first false, the same list gets nulls at 0, 11 and 20.
      int lastIndex = wallpapers.size() - 1;
      boolean adHere = false;
      for (int i = 0; i < lastIndex; i++) {
        if (first) {
          if (i % adInterval == 0 && i != 0) {
            wallpapers.add(adHere ? i + 1 : i, null);
            adHere = !adHere;
          }
        } else {
          if (i % adInterval == 0) {
            wallpapers.add(adHere ? i + 1 : i, null);
            adHere = !adHere;
          }
        }
      }
    } catch (Exception e) {
      com.welriren.imagenscomfrasesdeboanoite.base.Application.logMessage(e.getMessage());
    }
  }

  private void configureSpanLookup() {
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // A row with no wallpaper, which is either ad kind, takes 2 spans, the full width of the
        // two-column grid the list activity builds. A wallpaper takes one cell.
        return (getItemAt(position).getWallpaper() == null) ? 2 : 1;
      }
    });
  }

  @Override
  public int getItemViewType(int position) {
    WallpaperItem wrapper = items.get(position);

    if (wrapper.getType() == WallpaperItem.ItemType.OC_NATIVE_AD) {
      return 102;
    } else if (wrapper.getType() == WallpaperItem.ItemType.NATIVE_AD) {
      return 101;
    } else {
      return 100;
    }
  }

  public void removeItem(final RecyclerView.ViewHolder holder, final int position) {
    // The Handler is bound to the calling thread's looper, so the edit runs after the current bind
    // or layout pass. RecyclerView rejects data-change notifications made during a layout pass.
    new Handler().post(new Runnable() {
      public void run() {
        try {
          // The row is found at the holder's current adapter position, which can differ from the
          // captured position if items shifted meanwhile.
          int current = holder.getAdapterPosition();
          items.remove(current);
          notifyItemRemoved(current);
          // Rows after the removed one move up a slot, so they are rebound and their bind
          // callbacks capture their new positions.
          notifyItemRangeChanged(current, items.size() - current);
        } catch (Exception e) {
          com.welriren.imagenscomfrasesdeboanoite.base.Application.logMessage(e.getMessage());
        }
      }
    });
  }

  /**
   * Uses the same deferred lookup by holder position as removeItem. It swaps a failed network ad
   * for an in-house ad in the same slot.
   */
  public void replaceItem(final RecyclerView.ViewHolder holder, final int position, final WallpaperItem item) {
    new Handler().post(new Runnable() {
      public void run() {
        try {
          int current = holder.getAdapterPosition();
          items.set(current, item);
          notifyItemChanged(current);
        } catch (Exception e) {

        }
      }
    });
  }


  /**
   * RecyclerView Adapter Methods
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The inflated layout and holder class follow the view type code. In-house ad holders get
    // setup called once here at creation, not on each bind.
    RecyclerView.ViewHolder holder;

    if (viewType == 101) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_native_grid_recycler_view_dark, parent, false);
      holder = new AdViewHolder(view);
    } else if (viewType == 102) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_native_posts_list_oc_ad_container, parent, false);
      holder = new NewsfeedAdViewHolder(view);
      ((NewsfeedAdViewHolder) holder).setup();
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_wallpapers_list_item, parent, false);
      holder = new WallpaperViewHolder(view);
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final WallpaperItem item = items.get(position);

    // For a network ad, the container stays invisible until loadAd reports success. On error the
    // row is replaced with a new OcNativeAd item, which then binds through the in-house branch
    // below.
    if (holder.getItemViewType() == 101) {
      final AdViewHolder adHolder = (AdViewHolder) holder;

      adHolder.container.setVisibility(View.INVISIBLE);
      item.getNativeAd().setContainer(adHolder.container);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          item.getNativeAd().loadAd(new NetworkNativeAd.LoadListener() {
            @Override
            public void onError(AdError error) {
              WallpaperItem item = new WallpaperItem(new OcNativeAd(activity));
              replaceItem(adHolder, position, item);
            }

            @Override
            public void onAdLoaded() {
              adHolder.container.setVisibility(View.VISIBLE);
            }
          });
        }
      });
    } else if (item.getType() == WallpaperItem.ItemType.OC_NATIVE_AD) {
      // In-house ad rows are bound by FeedItemBinder. When it reports a failed load, the row is
      // removed after the current pass.
      NewsfeedAdViewHolder adHolder = (NewsfeedAdViewHolder) holder;
      FeedItemBinder.bind(activity, recyclerView, adHolder, item.getOcNativeAd(), position, new AdLoadCallback() {
        @Override
        public void onLoaded(boolean success) {
          if (!success) {
            WallpaperGridAdapter.this.removeItem(holder, position);
          }
        }
      });
    } else if (holder.getItemViewType() == 100) {
      final Wallpaper wallpaper = item.getWallpaper();
      final WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;

      // Hidden until the photo is fetched. On a fetch error it stays hidden and is not clickable.
      // The cell is tagged with its wallpaper, so a late fetch for one that it no longer shows is
      // dropped.
      wallpaperHolder.image.setVisibility(View.INVISIBLE);
      wallpaperHolder.itemView.setTag(wallpaper);
      wallpaper.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
        @Override
        public void done(ParseObject object, ParseException e) {
          if (e == null && wallpaperHolder.itemView.getTag() == wallpaper) {
            Photo photo = (Photo) object;

            ImageLoader.load(activity, photo.getThumbnailUrl(), wallpaperHolder.image);
            wallpaperHolder.image.setVisibility(View.VISIBLE);
            wallpaperHolder.image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (clickListener != null) {
                  clickListener.onWallpaperClick(wallpaper);
                }
              }
            });
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }


  /**
   * The span lookup calls this too. Like List.get, it throws IndexOutOfBoundsException for a
   * position outside the list.
   */
  public WallpaperItem getItemAt(int position) {
    return items.get(position);
  }


  /**
   * View Holders
   */
  public static class AdViewHolder extends RecyclerView.ViewHolder {

    /**
     * The layout into which setContainer places the network ad's view. The bind code hides it
     * until the ad loads.
     */
    public LinearLayout container;

    public AdViewHolder(View view) {
      super(view);

      container = (LinearLayout) view.findViewById(R.id.ads_native_grid_recycler_view_dark_container_linear_layout);
    }
  }

  public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;

    public WallpaperViewHolder(View view) {
      super(view);

      image = (ImageView) view.findViewById(R.id.content_wallpapers_list_item_image_view);
    }
  }
}
