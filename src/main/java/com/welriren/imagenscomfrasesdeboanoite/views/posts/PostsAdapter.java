/*
 * Shows a scrolling feed that mixes wall posts with native ad rows. Each item gets a view type and
 * is bound from Parse objects fetched in the background. Post rows load their photo, author and
 * like state, then wire up actions (chat, viewer, like, comments, share, download, report); most
 * actions need login and some pass through a house interstitial first. Ad rows load their ad and,
 * on failure, either swap in a custom ad or drop the row through main-thread posts. Screens
 * started with request codes 1000, 1001 and 1002 report back through handleActivityResult. That
 * method relies on pendingHolder being set when the row's screen was opened. Permission answers
 * must be forwarded through onPermissionsResult before downloads and image shares can continue.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.posts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.Report;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.models.WallPost;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads.NormalNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads.RecommendedNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.comments.CommentsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.report.ReportDialog;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.post.PostViewerActivity;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.interstitial.InterstitialListener;
import com.renriza.customads.model.AdModel;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on one RecyclerView and its activity. The adapter creates and owns the EndlessScroller for
 * that view. The items list is the only record of row order, and every position used by the
 * holders and callbacks indexes into it.
 */
public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private EndlessScroller scrollPaginator;
    /**
     * Adapter positions are indexes into this list. Every insert, remove or replace must be
     * followed by the matching notify call so RecyclerView stays in step.
     */
    private List<PostListItem> items = new ArrayList<>();

    /**
     * Holder of the last row whose viewer or comments screen was opened. Each open overwrites it,
     * so handleActivityResult only refreshes the most recently launched row's views.
     */
    private PostViewHolder pendingHolder;
    /**
     * One helper is shared by downloads and image shares. Each request replaces its callback, so
     * only the latest requested action receives the permission answer.
     */
    private PermissionHelper permissionHelper;
    /**
     * Counts every sharePost call over the adapter's lifetime, whether text or an image was
     * shared. sharePost compares it with the remote minimum number of app-link shares.
     */
    private int shareCount = 0;
    /**
     * Notified only after a successful like. It is checked for null before each call, so leaving
     * it unset is allowed.
     */
    private OnPostSavedListener postSavedListener;

    /**
     * Builds the paging scroller around the given RecyclerView and a permission helper bound to
     * the activity. The adapter is not attached to the RecyclerView here; the caller does that.
     */
    public PostsAdapter(BaseActivity _activity, RecyclerView _recyclerView, CoordinatorLayout coordinatorLayout, ProgressBar progressBar) {
        activity = _activity;
        recyclerView = _recyclerView;
        scrollPaginator = new EndlessScroller(recyclerView);
        this.coordinatorLayout = coordinatorLayout;
        this.progressBar = progressBar;
        permissionHelper = new PermissionHelper(activity);
    }

    /**
     * The scroller calls this listener when the list nears its end. The listener is expected to
     * fetch the next page and hand it to addPosts.
     */
    public void setScrollListener(com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller.OnLoadMoreListener listener) {
        scrollPaginator.setOnLoadMoreListener(listener);
    }

    public EndlessScroller getScrollPaginator() { return scrollPaginator; }

    /**
     * Appends a page and redraws the whole list. setLoaded is called last so the scroller may ask
     * for another page only after the new rows exist.
     */
    public void addPosts(List<PostListItem> _items) {
        items.addAll(_items);
        notifyDataSetChanged();
        scrollPaginator.setLoaded();
    }

    /**
     * Replaces all rows. The scroller is reset so paging starts again from the first page instead
     * of continuing from the old list's state.
     */
    public void setPosts(List<PostListItem> _items) {
        items.clear();
        items.addAll(_items);
        notifyDataSetChanged();
        scrollPaginator.reset();
    }

    /**
     * Defers the removal to a later message on the calling thread's looper, so the list does not
     * change inside the ad callback or bind pass that asked for it. The position is fixed when
     * this is called, not when the message runs.
     */
    public void removePost(final int position) {
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override public void run() {
                items.remove(position);
                notifyItemRemoved(position);
            }
        });
    }

    /**
     * Deferred like removePost. notifyItemChanged makes RecyclerView ask for the view type again,
     * so a row replaced with a different item type gets a new holder of that type.
     */
    public void replacePost(final int position, final PostListItem postItem) {
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override public void run() {
                items.set(position, postItem);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Maps item types to view type ids. NATIVE_AD_RECOMMENDED gives 3, NATIVE_AD_NORMAL gives
        // 2, NATIVE_AD_OC gives 4, and anything else, WALL_POST included, gives 1.
        // onCreateViewHolder relies on exactly these numbers.
        return items.get(position).getType() == PostListItem.PostListItemType.NATIVE_AD_RECOMMENDED ? 3 : items.get(position).getType() == PostListItem.PostListItemType.NATIVE_AD_NORMAL ? 2 : items.get(position).getType() == PostListItem.PostListItemType.NATIVE_AD_OC ? 4 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Normal and recommended ads use separate layouts but share the view-less
        // NativeAdViewHolder. Type 4 gets the custom ad holder, and type 1 or any other value gets
        // a post holder.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_posts_list_item_native_ad_normal, parent, false);
            return new NativeAdViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_posts_list_item_native_ad_recommended, parent, false);
            return new NativeAdViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_native_posts_list_oc_ad_container, parent, false);
            return new OcAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_posts_list_item, parent, false);
            return new PostViewHolder(view);
        }
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Dispatches on the item type. The ad objects live in the items, so every rebind of an ad row
     * sets a fresh listener and calls load again. A wall post is fetched first and only then
     * bound. If that fetch fails, the holder keeps whatever views it last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items.get(position).getType() == PostListItem.PostListItemType.NATIVE_AD_NORMAL) {
            final NormalNativeAd normalAd = items.get(position).getNormalNativeAd();

            // onAdLoaded does nothing here, because the holder keeps no references to the ad's
            // views.
            normalAd.setListener(new NormalNativeAd.NativeAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed() {
                    // Falls back to a custom ad in the same position
                    OcNativeAd ocAd = new OcNativeAd(activity);
                    PostListItem item = new PostListItem(ocAd);

                    // The holder's current position is used instead of the bind-time one, because
                    // earlier rows may have moved. The replacement has type NATIVE_AD_OC, so the
                    // row is rebound as view type 4.
                    replacePost(holder.getAdapterPosition(), item);
                }
            });

            normalAd.load();
        } else if (items.get(position).getType() == PostListItem.PostListItemType.NATIVE_AD_RECOMMENDED) {
            final RecommendedNativeAd recommendedAd = items.get(position).getRecommendedNativeAd();

            recommendedAd.setListener(new RecommendedNativeAd.RecommendedAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed() {
                    // Falls back to a custom ad in the same position
                    OcNativeAd ocAd = new OcNativeAd(activity);
                    PostListItem item = new PostListItem(ocAd);

                    replacePost(holder.getAdapterPosition(), item);
                }
            });

            recommendedAd.load();
        } else if (items.get(position).getType() == PostListItem.PostListItemType.NATIVE_AD_OC) {
            final OcAdViewHolder ocHolder = (OcAdViewHolder)holder;
            // Hidden until the banner bitmap arrives. INVISIBLE keeps the row's height, and a
            // recycled holder does not show the previous ad's content in the meantime.
            ocHolder.adUnitLayout.setVisibility(View.INVISIBLE);

            final OcNativeAd ocAd = items.get(position).getOcNativeAd();

            ocAd.setListener(new OcNativeAd.ItemLoaderListener() {
                @Override
                public void onAdLoaded(final AdModel adModel) {
                    // The logo goes through Glide. The banner is downloaded separately, and its
                    // callback is moved onto the UI thread. Only once the banner is set does the
                    // unit become visible and reportShown run, so an impression is reported only
                    // for a visible unit. Any exception from these calls is swallowed: text and
                    // click handlers below are still set, but the unit may stay hidden.
                    try {
                        Glide.with(activity).load(adModel.getLogoUrl()).into(ocHolder.iconView);

                        new ImageDownloader(activity, adModel.getBannerUrl(), new ImageDownloader.SingleBitmapCallback() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ocHolder.previewView.setImageBitmap(bitmap);

                                        ocHolder.adUnitLayout.setVisibility(View.VISIBLE);
                                        adModel.reportShown();
                                    }
                                });
                            }
                        });
                    } catch (Exception ex) {
                    }

                    ocHolder.bodyView.setText(adModel.getDescription());
                    ocHolder.titleView.setText(adModel.getTitle());

                    // A tap on the recommended label opens the ad's info dialog. A tap elsewhere
                    // on the unit opens the ad itself.
                    ocHolder.recommendedLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adModel.showInfoDialog(activity);
                        }
                    });

                    ocHolder.ctaView.setText(adModel.getCtaText());

                    ocHolder.adUnitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adModel.openAd(activity);
                        }
                    });
                }

                @Override
                public void onAdFailed() {
                    // A custom ad that fails drops its row, found at the holder's current
                    // position, as an earlier removal shifts the indexes of every later row.
                    removePost(ocHolder.getAdapterPosition());
                }
            });

            ocAd.load();
        } else if (items.get(position).getType() == PostListItem.PostListItemType.WALL_POST) {
            // A WALL_POST item always gets view type 1, so the holder is a PostViewHolder.
            final PostViewHolder postHolder = (PostViewHolder)holder;

            items.get(position).getWallPost()
                .getPost()
                .fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            // The bind-time position is passed on and captured by every click
                            // handler of this row. The handlers use it later for the viewer and
                            // comments screens.
                            bindPost(postHolder, position, (Post)object);
                        }
                    }
                });
        }
    }

    /**
     * Starts three independent background loads: the photo preview, the like state and the author.
     * Counts are set at once from the post's cached fields. The callbacks may finish in any order,
     * and each writes only its own views.
     */
    private void bindPost(final PostViewHolder holder, final int position, final Post post) {
        post.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    Photo photo = (Photo)parseObject;

                    try {
                        // Any exception from Glide is printed and the preview is left unchanged.
                        Glide.with(activity).load(photo.getPreviewUrl()).centerCrop().into(holder.previewImage);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // The like icon and its "like"/"dislike" tag are set only for a logged-in user. A failed
        // lookup counts as not liked. toggleLike later reads this tag to flip the icon before the
        // server answers.
        if (User.isLoggedIn()) {
            User.getCurrentUser().hasLikedPost(post, new FollowStatusCallback() {
                @Override
                public void done(boolean result, ParseException e) {
                    if (e == null && result) {
                        holder.likeImage.setImageResource(R.drawable.ic_favorite_white_36dp);
                        holder.likeImage.setTag("like");
                    } else {
                        holder.likeImage.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                        holder.likeImage.setTag("dislike");
                    }
                }
            });
        }

        holder.commentsCountView.setText(String.valueOf(post.getCommentsCount()));
        holder.likeCountView.setText(String.valueOf(post.getLikesCount()));

        // The author fetch gates the display name, the profile photo and all click listeners for
        // this row.
        post
            .getUser()
            .fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // The click listeners are only set once the author arrives, because the chat
                    // action needs the user object; without it (for example offline) the row
                    // gets neither.
                    if (e != null) return;
                    User user = (User)object;
                    setPostClickListeners(user, holder, position, post);

                    holder.displayNameView.setText(user.getDisplayName());

                    // The untyped done overload casts and forwards to the typed one. The thumbnail
                    // is loaded only when the photo lookup succeeds.
                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadProfileImage((Photo)object, e);
                        }

                        private void loadProfileImage(Photo photo, ParseException e) {
                            if (e == null) {
                                ImageLoader.load(activity, photo.getThumbnailUrl(), holder.profileImage);
                            }
                        }
                    });
                }
            });
    }

    /**
     * Reassigns every action listener on the holder. Because a holder is reused across rows, this
     * keeps the actions pointing at this post and author.
     */
    private void setPostClickListeners(final User user, final PostViewHolder holder, final int position, final Post post) {
        holder.displayNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Talk, like, share, download and report send logged-out users to login. Opening the
        // viewer and opening comments work without login.
        holder.talkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.isLoggedIn()) {
                    activity.openLogin();
                } else {
                    openChat(user, holder, position, post);
                }
            }
        });

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPostViewer(holder, position, post);
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.isLoggedIn()) {
                    activity.openLogin();
                } else {
                    toggleLike(holder, position, post);
                }
            }
        });

        holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments(holder, position, post);
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.isLoggedIn()) {
                    activity.openLogin();
                } else {
                    // Fetches the remote app settings on each tap. If they load and the house
                    // interstitial list is enabled, the ad is shown first, and the share runs
                    // after an error, a close or an action click. List-shown, item-selected and
                    // detach events do nothing. A failed settings fetch shares directly.
                    Application.fetchAndroidApp(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onAppLoaded((AndroidApp)object, e);
                        }

                        private void onAppLoaded(AndroidApp app, ParseException e) {
                            if (e == null && app.isHouseAdInterstitialListEnable()) {
                                AdsSdk.showAd(activity, activity.getString(R.string.proceed_share_below), activity.getString(R.string.share), new InterstitialListener() {
                                    @Override public void onListShown() { } @Override public void onItemSelected() { } @Override public void onDetached() { }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        sharePost(holder, position, post);
                                    }

                                    @Override
                                    public void onCloseClicked() {
                                        sharePost(holder, position, post);
                                    }

                                    @Override
                                    public void onActionClicked() {
                                        sharePost(holder, position, post);
                                    }
                                });
                            } else {
                                sharePost(holder, position, post);
                            }
                        }
                    });
                }
            }
        });

        // Follows the same gate as sharing, with the download-specific prompt texts. The image is
        // downloaded after the interstitial errors, closes or is acted on, or directly when the
        // list is disabled or the settings fail to load.
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.isLoggedIn()) {
                    activity.openLogin();
                } else {
                    Application.fetchAndroidApp(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onAppLoaded((AndroidApp)object, e);
                        }

                        private void onAppLoaded(AndroidApp app, ParseException e) {
                            if (e == null && app.isHouseAdInterstitialListEnable()) {
                                AdsSdk.showAd(activity, activity.getString(R.string.proceed_download_below), activity.getString(R.string.download), new InterstitialListener() {
                                    @Override public void onListShown() { } @Override public void onItemSelected() { } @Override public void onDetached() { }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        downloadImage(holder, position, post);
                                    }

                                    @Override
                                    public void onCloseClicked() {
                                        downloadImage(holder, position, post);
                                    }

                                    @Override
                                    public void onActionClicked() {
                                        downloadImage(holder, position, post);
                                    }
                                });
                            } else {
                                downloadImage(holder, position, post);
                            }
                        }
                    });
                }
            }
        });

        holder.reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.isLoggedIn()) {
                    activity.openLogin();
                } else {
                    reportPost(holder, position, post);
                }
            }
        });
    }

    /**
     * The talk button is disabled while the chat is found or created, so repeated taps cannot
     * start several lookups. It is re-enabled whether or not the lookup succeeded. A failed lookup
     * opens nothing.
     */
    private void openChat(final User user, final PostViewHolder holder, int position, Post post) {
        if (!User.isLoggedIn()) {
            activity.openLogin();
        } else {
            holder.talkLayout.setClickable(false);

            Chat.findOrCreateChat(User.getCurrentUser(), user, new GetCallback() {
                @Override
                public void done(Object o, Throwable throwable) {
                    done((ParseObject) o, (ParseException) throwable);
                }

                @Override
                public void done(ParseObject object, ParseException e) {
                    onChatFound((Chat)object, e);
                }

                private void onChatFound(Chat chat, ParseException e) {
                    if (e == null) {
                        ChatActivity.start(activity, chat.getObjectId());
                    }

                    holder.talkLayout.setClickable(true);
                }
            });
        }
    }

    /**
     * pendingHolder is recorded before launch so handleActivityResult can update this row. Request
     * code 1002 marks the viewer. The item's source is passed along with the post id and row
     * position.
     */
    private void openPostViewer(PostViewHolder holder, int position, Post post) {
        pendingHolder = holder;
        PostViewerActivity.launchAt(activity, 1002, post.getObjectId(), position, items.get(position).getSource());
    }

    /**
     * Flips the icon at once based on the stored tag, leaving the tag itself unchanged. The
     * server's like state, not the tag, then decides between unlike and like. For example: tag
     * "like" shows the empty heart immediately; if hasLikedPost returns true, unlikePost runs and
     * refreshPostState sets the tag to "dislike". A null tag skips the instant flip.
     */
    private void toggleLike(final PostViewHolder holder, final int position, final Post post) {
        if (!User.isLoggedIn()) {
            activity.openLogin();
        } else {
            Application.onLikeClicked(post.getObjectId());

            if (holder.likeImage.getTag() != null) {
                if (holder.likeImage.getTag().equals("like")) {
                    holder.likeImage.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                } else if (holder.likeImage.getTag().equals("dislike")) {
                    holder.likeImage.setImageResource(R.drawable.ic_favorite_white_36dp);
                }
            }

            // Disabled until the server round trip finishes. Every path below re-enables it,
            // including a failed like-state lookup.
            holder.likeLayout.setClickable(false);

            User.getCurrentUser().hasLikedPost(post, new FollowStatusCallback() {
                @Override
                public void done(boolean result, ParseException e) {
                    if (e == null) {
                        if (result) {
                            User.getCurrentUser().unlikePost(post, new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    holder.likeLayout.setClickable(true);
                                    if (e == null) { refreshPostState(holder, position, post); }
                                }
                            });
                        } else {
                            User.getCurrentUser().likePost(post, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    holder.likeLayout.setClickable(true);

                                    if (e == null) {
                                        // The saved-post listener hears only about successful
                                        // likes, never about unlikes.
                                        if (postSavedListener != null) {
                                            postSavedListener.onPostSaved(post);
                                        }

                                        refreshPostState(holder, position, post);
                                    }
                                }
                            });
                        }
                    } else {
                        holder.likeLayout.setClickable(true);
                    }
                }
            });
        }
    }

    /**
     * The callback must be set before requestPermission, because the answer may arrive later
     * through onPermissionsResult. After a grant, the original-size photo is downloaded. A
     * snackbar reports the outcome on the UI thread, and once it is shown an interstitial follows
     * on both success and failure. A denial does nothing.
     */
    private void downloadImage(final PostViewHolder holder, final int position, final Post post) {
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    post.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                Photo photo = (Photo)object;

                                new ImageDownloader(activity, photo.getOriginalUrl(), new ImageDownloader.DownloadCallback() {
                                    @Override
                                    public void onDownloaded(File file, ParseException e) {
                                        if (e == null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Snackbar snackbar = activity.showSnackbarResource(coordinatorLayout, R.string.successfully_downloaded, false);
                                                    snackbar.addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onShown(Snackbar snackbar) {
                                                            super.onShown(snackbar);
                                                            activity.getBannerAds().showInterstitial();
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Snackbar snackbar = activity.showSnackbarResource(coordinatorLayout, R.string.error_downloading_image, false);
                                                    snackbar.addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onShown(Snackbar snackbar) {
                                                            super.onShown(snackbar);
                                                            activity.getBannerAds().showInterstitial();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Tracked as soon as permission is granted, before and regardless of the
                    // download's result.
                    Application.getAnalytics().trackEvent("PostsList", "Download");
                }
            }
        });
        permissionHelper.requestPermission();
    }

    /**
     * Two independent refreshes. The like state resets icon, tag and a Like or Dislike analytics
     * event. The post is re-fetched from the server to update the like count and the cached wall
     * post. This also runs after the viewer returns, so that path logs an analytics event too.
     */
    private void refreshPostState(final PostViewHolder holder, final int position, final Post post) {
        User.getCurrentUser().hasLikedPost(post, new FollowStatusCallback() {
            @Override
            public void done(boolean result, ParseException e) {
                if (e == null) {
                    if (result) {
                        holder.likeImage.setImageResource(R.drawable.ic_favorite_white_36dp);
                        holder.likeImage.setTag("like");

                        Application.getAnalytics().trackEvent("PostsList", "Like");
                    } else {
                        holder.likeImage.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                        holder.likeImage.setTag("dislike");

                        Application.getAnalytics().trackEvent("PostsList", "Dislike");
                    }
                }
            }
        });

        // fetchInBackground always goes to the server, unlike fetchIfNeeded, so the like count
        // reflects the change just saved.
        post.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    Post _post = (Post)object;

                    holder.likeCountView.setText(String.valueOf(_post.getLikesCount()));

                    // The row is found at the holder's current position, as the list may have
                    // changed after the bind.
                    final int current = holder.getAdapterPosition();
                    // getAdapterPosition returns -1 while the holder is not bound to a row, and
                    // the list may have shrunk. Both cases, or a row that is no longer a wall
                    // post, skip the update. For example: current is -1, so nothing is fetched.
                    if (current >= 0 && current < items.size() && items.get(current).getType() == PostListItem.PostListItemType.WALL_POST) {
                        final PostListItem item = items.get(current);
                        WallPost.fetchById(item.getWallPost().getObjectId(), new GetCallback() {
                            @Override
                            public void done(Object o, Throwable throwable) {
                                done((ParseObject) o, (ParseException) throwable);
                            }

                            @Override
                            public void done(ParseObject object, ParseException e) {
                                onWallPostFetched((WallPost)object, e);
                            }

                            private void onWallPostFetched(WallPost wallPost, ParseException e) {
                                if (e == null) {
                                    // Updated in place with no notify call, because the visible
                                    // count was already set above. Later rebinds of this row will
                                    // use the fresh wall post.
                                    item.setWallPost(wallPost);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * pendingHolder is recorded so the returned comment count can be written into this row.
     * Request code 1000 marks the comments screen.
     */
    private void openComments(PostViewHolder holder, int position, Post post) {
        pendingHolder = holder;
        CommentsListActivity.startForPost(activity, 1000, post.getObjectId(), position);
        Application.getAnalytics().trackEvent("PostsList", "Comment");
    }

    private void sharePost(final PostViewHolder holder, final int position, final Post post) {
        // The count before this share, read by the app lookup's answer
        final int sharesBefore = shareCount++;
        Application.fetchAndroidApp(new GetCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            @Override
            public void done(ParseObject object, ParseException e) {
                onAppLoaded((AndroidApp)object, e);
            }

            // Shares the configured text until the limit is reached, then the image itself
            private void onAppLoaded(AndroidApp app, ParseException e) {
                // For example, with getAppSharesMin 3, the calls with sharesBefore 0, 1 and 2
                // share the app link as text, and the fourth call onward shares the image. A
                // failed settings load or a missing URL shares the image from the first call.
                if (e == null && app.getAppUrl() != null && sharesBefore < app.getAppSharesMin()) {
                    shareText(app.getAppUrl());
                } else {
                    shareImage(holder, position, post);
                }
            }
        });

        // Logged when the share starts, before the settings lookup decides what gets shared.
        Application.getAnalytics().trackEvent("PostsList", "Share");
    }

    /**
     * The confirmation snackbar is shown right away, before the background save. The save has no
     * callback, so its outcome never reaches the user.
     */
    private void reportPost(final PostViewHolder holder, final int position, final Post post) {
        if (!User.isLoggedIn()) {
            activity.openLogin();
        } else {
            ReportDialog dialog = new ReportDialog(activity);
            dialog.setListener(new ReportDialog.ReportSubmitListener() {
                @Override
                public void onReportSubmitted(String message) {
                    Report report = new Report();
                    report.reportPost(post, message);

                    Snackbar
                        .make(recyclerView, activity.getString(R.string.post_report_sent), Snackbar.LENGTH_SHORT)
                        .show();

                    report.saveInBackground();
                }
            });

            dialog.show();

            Application.getAnalytics().trackEvent("PostsList", "Report");
        }
    }

    /**
     * The hosting activity must forward its results here. For 1000 (comments) and 1002 (viewer)
     * with RESULT_OK and a postIndex extra, the wall post is re-fetched by id and replaced in the
     * list, keeping its source. The last opened row's comment count is then updated, and for the
     * viewer its like state too. 1001 (a share chooser) shows an interstitial whatever the result
     * code.
     */
    public void handleActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 || requestCode == 1002) {
            if (activity.RESULT_OK == resultCode) {
                // -1 marks a missing index, and in that case nothing is refreshed.
                final int postIndex = data.getIntExtra("postIndex", -1);

                if (postIndex != -1) {
                    WallPost.fetchById(items.get(postIndex).getWallPost().getObjectId(), new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onWallPostFetched((WallPost)object, e);
                        }

                        private void onWallPostFetched(WallPost post, ParseException e) {
                            if (e == null) {
                                // Replaced without a notify call. The row's views are updated
                                // directly through pendingHolder below.
                                items.set(postIndex, new PostListItem(post, items.get(postIndex).getSource()));

                                if (pendingHolder != null) {
                                    pendingHolder.commentsCountView.setText(String.valueOf(post.getPost().getCommentsCount()));

                                    if (requestCode == 1002) {
                                        refreshPostState(pendingHolder, postIndex, post.getPost());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 1001) {
            // Shown on return from either share chooser, text or image, since both use request
            // code 1001.
            activity.getBannerAds().showInterstitial();
        }
    }

    /**
     * Uses request code 1001 so that returning from the chooser triggers the interstitial in
     * handleActivityResult.
     */
    private void shareText(String message) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.share)), 1001);
    }

    /**
     * Needs permission first, like downloadImage. The progress bar shows from the photo fetch
     * until the download answers, and is hidden again on a fetch error. A null bitmap shares
     * nothing. A denial never shows the bar.
     */
    private void shareImage(PostViewHolder holder, int position, final Post post) {
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    progressBar.setVisibility(View.VISIBLE);

                    post.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                Photo photo = (Photo)object;

                                new ImageDownloader(activity, photo.getOriginalUrl(), new ImageDownloader.BitmapCallback() { @Override
                                public void onBitmapsLoaded(Bitmap bitmap, Bitmap preview) {
                                    progressBar.setVisibility(View.INVISIBLE);

                                    if (bitmap != null) {
                                        // insertImage saves the bitmap as a new gallery entry,
                                        // titled with the share image name, and returns its
                                        // content URI as a string. Each image share adds another
                                        // entry.
                                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, activity.getString(R.string.post_share_image_name), null);
                                        // A failed insert, such as a full storage, shares nothing.
                                        if (path == null) return;
                                        Uri uri = Uri.parse(path);

                                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.setType("image/*");
                                        activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.share)), 1001);
                                    }
                                }

                                });
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        permissionHelper.requestPermission();
    }

    /**
     * Must be called from the activity's permission result handler. Otherwise the callbacks set by
     * downloadImage and shareImage never run.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Looks up all post row views once when the holder is created. The fields are public so the
     * adapter's bind and action methods can fill them on any reuse.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout displayNameLayout;
        public TextView displayNameView;
        public CircleImageView profileImage;
        public LinearLayout talkLayout;
        public ImageView previewImage;
        public LinearLayout likeLayout;
        public ImageView likeImage;
        public TextView likeCountView;
        public LinearLayout commentsLayout;
        public TextView commentsCountView;
        public LinearLayout shareLayout;
        public RelativeLayout downloadLayout;
        public LinearLayout reportLayout;

        public PostViewHolder(View view) {
            super(view);

            cardView = (CardView)view.findViewById(R.id.content_posts_list_item_card_view);
            displayNameLayout = (LinearLayout)view.findViewById(R.id.content_posts_item_display_name_linear_layout);
            displayNameView = (TextView)view.findViewById(R.id.content_posts_item_display_name_text_view);
            profileImage = (CircleImageView)view.findViewById(R.id.content_posts_item_profile_photo_image_view);
            talkLayout = (LinearLayout) view.findViewById(R.id.content_posts_item_talk_linear_layout);
            previewImage = (ImageView)view.findViewById(R.id.content_posts_item_preview_image_view);
            likeLayout = (LinearLayout)view.findViewById(R.id.content_posts_item_like_linear_layout);
            likeImage = (ImageView)view.findViewById(R.id.content_posts_item_like_image_view);
            likeCountView = (TextView)view.findViewById(R.id.content_posts_item_like_text_view);
            commentsLayout = (LinearLayout)view.findViewById(R.id.content_posts_item_comments_linear_layout);
            commentsCountView = (TextView)view.findViewById(R.id.content_posts_item_comments_text_view);
            shareLayout = (LinearLayout)view.findViewById(R.id.content_posts_item_share_linear_layout);
            downloadLayout = (RelativeLayout)view.findViewById(R.id.content_posts_item_download_relative_layout);
            reportLayout = (LinearLayout)view.findViewById(R.id.content_posts_item_report_linear_layout);
        }
    }

    /**
     * Keeps no view references. Both normal and recommended ad rows use it, and the ad objects
     * fill their own layouts.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public NativeAdViewHolder(View view) { super(view); }
    }

    /**
     * The fields are private, but the enclosing adapter can still set them because it is the outer
     * class.
     */
    public static class OcAdViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView previewView;
        private LinearLayout adUnitLayout;
        private TextView titleView;
        private TextView bodyView;
        private TextView ctaView;
        private RelativeLayout recommendedLayout;

        public OcAdViewHolder(View view) {
            super(view);

            adUnitLayout = (LinearLayout)view.findViewById(R.id.ad_unit);
            titleView = (TextView)view.findViewById(R.id.native_ad_title);
            recommendedLayout = (RelativeLayout)view.findViewById(R.id.native_ad_recommended);
            iconView = (ImageView)view.findViewById(R.id.native_ad_icon);
            previewView = (ImageView)view.findViewById(R.id.native_ad_preview);
            bodyView = (TextView)view.findViewById(R.id.native_ad_body);
            ctaView = (TextView)view.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * Called once per successful like, with the post that was liked.
     */
    public interface OnPostSavedListener {
        void onPostSaved(Post post);
    }
}
