/*
 * Runs a news feed in a RecyclerView. The feed mixes posts with native ads placed at fixed
 * spacing, and can add a compose header at the top and a "follow more people" footer at the end.
 * Every row is a FeedItem in one list; its kind picks a view type, which picks a layout and
 * holder, and binding is handed to header, post and custom-ad binders. Paging state lives in an
 * EndlessScroller: addItems appends a page and reports it loaded or at the end, while replaceItems
 * and showSinglePost rebuild the list and reset the scroller. Sharing or downloading a post
 * fetches the post and the app record, may first show an interstitial list, then asks for storage
 * permission and downloads the original photo to share or save it. A separate path runs from a
 * permission grant to the image picker, then the resizer, then a Parse save, reporting progress
 * through UploadListener.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.ads.AdError;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImagePicker;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.ShareHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.AdLoadCallback;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ComposedImage;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ImageResizer;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.FeedNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions.PostBinder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.binders.FeedItemBinder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.binders.FeedUserBinder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FollowMoreViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.NativeAdViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.NewsfeedAdViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.UserHeaderHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.whatareyouthinking.WhatAreYouThinkingActivity;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.interstitial.InterstitialListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every RecyclerView callback reads the single items list, and each public mutator ends with a
 * notify call so adapter positions stay in step with it. The host activity must forward its
 * permission and activity results to onPermissionsResult and onActivityResult, or the picker,
 * share and download flows never continue.
 */
public class NewsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to launch the compose screen from the header and to recognise its result; RESULT_OK
     * under this code triggers onShareSucceeded in onActivityResult.
     */
    private static int whatAreYouThinkingRequestCode = 2002;
    /**
     * Handed to PostBinder together with 2001; onActivityResult here does not check for either
     * code.
     */
    private static int feedPostRequestCode = 2003;

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private EndlessScroller paginator;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;

    private ImagePicker imagePicker;
    private PermissionHelper permissionRequester;
    private PermissionHelper storagePermissionRequester;

    private List<FeedItem> items = new ArrayList<>();

    private boolean showWhatAreYouThinking = false;
    private boolean showFollowMore = false;

    /**
     * Shared by every shareItem call for the adapter's lifetime and never reset, so a new adapter
     * starts counting from zero again.
     */
    private int shareCount = 0;
    /**
     * Spacing used by insertAds. With 5, a page of eight posts is appended as ad, four posts, ad,
     * four posts.
     */
    private int adInterval = 5;

    public interface ProfileUpdateListener {
        void onPhotoUpdated(Photo newExtraPhoto);
        void onUserUpdated(User newUser);
    }

    public interface UploadListener {
        void onUploadStarted();
        void onUploadFinished();
        void onShareSucceeded();
    }

    public interface PostSelectionListener {
        void onPostSelected(FeedPost post);
    }

    /**
     * Any of these may be left unset. uploadListener is null-checked before each call here; the
     * other two are passed to PostBinder as they are.
     */
    private ProfileUpdateListener profileUpdateListener;
    private UploadListener uploadListener;
    private PostSelectionListener postSelectionListener;

    /**
     * Attached to permissionRequester in init. Only a grant opens the picker; a denial leaves the
     * feed unchanged.
     */
    private PermissionHelper.PermissionCallback permissionListener = new PermissionHelper.PermissionCallback() {
        @Override
        public void onResult(boolean permissionsSucceeded) {
            if (permissionsSucceeded) {
                imagePicker.pickImage(true);
            }
        }
    };

    /**
     * Receives a single picked path and turns it into an uploaded Photo by resizing it first and
     * saving the two sizes in the background.
     */
    private ImagePicker.ImagePickerListener imagePickerListener = new ImagePicker.ImagePickerListener() {
        @Override
        public void onImagePicked(String imagePath) {
            final ImageResizer imageResizer = new ImageResizer(activity, imagePath);
            imageResizer.setListener(new ImageResizer.ImageCompressionListener() {
                @Override
                public void onCompressed(ComposedImage originalImage, ComposedImage imageThumb, ParseException e) {
                    // A compression error reports nothing, and onUploadStarted is never called, so
                    // there is no progress indicator to clear.
                    if (e == null) {

                        if (uploadListener != null) {
                            uploadListener.onUploadStarted();
                        }

                        // The photo is filled from both the original and the thumbnail before the
                        // background save starts.
                        Photo newPhoto = new Photo();
                        newPhoto.initFeedPhoto(originalImage, imageThumb);
                        newPhoto.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    if (uploadListener != null) {
                                        uploadListener.onUploadFinished();
                                    }

                                    // Refreshes the current user after a successful upload so
                                    // later reads reflect the new photo.
                                    User.getCurrentUser().fetchInBackground();
                                } else if (progressBar != null) {
                                    // A failed save ends the indicator that onUploadStarted
                                    // showed, without reporting a finished upload.
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            });
            imageResizer.start();
        }

        @Override
        public void onImagesPicked(ArrayList<String> imagePaths) { }
    };

    /**
     * Leaves progressBar null. shareImage shows and hides progressBar without checking it, so
     * image sharing needs the four-argument constructor.
     */
    public NewsFeedAdapter(BaseActivity activity, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout) {
        init(activity, recyclerView, coordinatorLayout);
    }

    public NewsFeedAdapter(BaseActivity activity, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout, ProgressBar progressBar) {
        this.progressBar = progressBar;
        init(activity, recyclerView, coordinatorLayout);
    }

    /**
     * Setup shared by both constructors. The two PermissionHelpers keep the flows apart:
     * permissionRequester always ends in the picker through permissionListener, while
     * storagePermissionRequester gets a new callback on each shareImage or saveImage call.
     */
    private void init(BaseActivity activity, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout) {
        this.activity = activity;
        this.recyclerView = recyclerView;

        this.coordinatorLayout = coordinatorLayout;
        // The scroller is bound to recyclerView. addItems, replaceItems and showSinglePost report
        // back to it through setEndReached, setLoaded and reset.
        paginator = new EndlessScroller(recyclerView, 10);

        imagePicker = new ImagePicker(activity);

        permissionRequester = new PermissionHelper(activity);
        storagePermissionRequester = new PermissionHelper(activity);

        imagePicker.setListener(imagePickerListener);
        permissionRequester.setCallback(permissionListener);
    }

    public void setProfileUpdateListener(ProfileUpdateListener profileUpdateListener) {
        this.profileUpdateListener = profileUpdateListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setPostSelectionListener(PostSelectionListener postSelectionListener) {
        this.postSelectionListener = postSelectionListener;
    }

    public EndlessScroller getPaginator() {
        return this.paginator;
    }

    /**
     * Read only when replaceItems rebuilds the list, so changing it does not add or remove a
     * header row that is already shown.
     */
    public void setShowWhatAreYouThinking(boolean showWhatAreYouThinking) {
        this.showWhatAreYouThinking = showWhatAreYouThinking;
    }

    /**
     * Read only in addItems, when the end is reached; setting it later does not add a footer to a
     * feed that has already ended.
     */
    public void setShowFollowMore(boolean showFollowMore) {
        this.showFollowMore = showFollowMore;
    }

    /**
     * Appends one page. An empty page marks the end of the feed and gets no ad, because insertAds
     * loops zero times. Ad slots are counted inside newItems, so every non-empty page begins with
     * an ad; three posts are appended as ad, p0, p1, p2.
     */
    public void addItems(List<FeedItem> newItems) {
        if (newItems.size() == 0) {
            this.paginator.setEndReached();
        }

        insertAds(newItems, false);

        items.addAll(newItems);

        // The footer goes after the last rows once the end is reached. With showFollowMore off,
        // the feed just stops.
        if (showFollowMore && this.paginator.isEndReached()) {
            items.add(new FeedItem(FeedItem.ItemType.FOLLOW_MORE_PEOPLE));
        }

        notifyDataSetChanged();
        // Called after notifying, which tells the scroller it may request the next page.
        this.paginator.setLoaded();
    }

    /**
     * Rebuilds the whole feed from a first page. The header appears only for a logged-in user;
     * when shown it takes position 0 ahead of the page, so the forced ad slots land one row
     * further down on screen.
     */
    public void replaceItems(List<FeedItem> newItems) {
        this.items.clear();

        if (User.isLoggedIn() && showWhatAreYouThinking) {
            items.add(new FeedItem(FeedItem.ItemType.WHAT_ARE_YOU_THINKING));
        }

        insertAds(newItems, true);

        items.addAll(newItems);
        notifyDataSetChanged();
        // Puts the scroller back at its start so paging resumes from the new list and any earlier
        // end is cleared.
        this.paginator.reset();
    }

    /**
     * Replaces the feed with one post, optionally followed by one ad. No header, footer or paging
     * rows are added.
     */
    public void showSinglePost(FeedPost feedPost, boolean showNativeAd) {
        this.items.clear();
        items.add(new FeedItem(feedPost));

        if (showNativeAd) {
            items.add(new FeedItem(new FeedNativeAd(activity, FeedNativeAd.NativeAdStyle.CLEAR)));
        }

        notifyDataSetChanged();
        this.paginator.reset();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    // Inserts a native ad every adInterval items (and at position 1 when forced)
    private void insertAds(List<FeedItem> newItems, boolean forcedAdInterval) {
        // Forced spacing puts ads at indexes 1, 5, 10 and so on. Seven posts: at i=1 an ad goes
        // in, giving p0 ad p1 and so on; at i=5 another ad goes in, giving p0 ad p1 p2 p3 ad p4 p5
        // p6. A single post gets no ad, because the loop ends before i=1. Ads are inserted
        // straight into the caller's list, and the size is re-read on each pass, so the inserted
        // rows are walked too.
        if (forcedAdInterval) {
            for (int i=0; i<newItems.size(); i++) {
                if (i%adInterval == 0 && i != 0) {
                    newItems.add(i, new FeedItem(new FeedNativeAd(activity, FeedNativeAd.NativeAdStyle.CLEAR)));
                }
                if (i == 1) {
                    newItems.add(i, new FeedItem(new FeedNativeAd(activity, FeedNativeAd.NativeAdStyle.CLEAR)));
                }
            }
        } else {
            // Ads go at 0, 5, 10 and so on. Eight posts give ad p0 p1 p2 p3 ad p4 p5 p6 p7: the
            // size grows to 10, so i=10 fails the bound and no ad is added at the end.
            for (int i=0; i<newItems.size(); i++) {

                if (i%adInterval == 0) {
                    newItems.add(i, new FeedItem(new FeedNativeAd(activity, FeedNativeAd.NativeAdStyle.CLEAR)));
                }
            }
        }
    }

    public void removeItem(final RecyclerView.ViewHolder holder, final int position) {
        // Posting defers the removal until the current bind or layout pass has finished, since
        // RecyclerView does not accept structural changes in the middle of one. The row is found
        // at the holder's adapter position when the runnable runs, not at the bind-time position.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the holder has already left the list, this returns NO_POSITION (-1),
                    // remove throws, and the catch only logs it, leaving items unchanged.
                    int current = holder.getAdapterPosition();
                    items.remove(current);
                    notifyItemRemoved(current);
                    // Rebinds every row after the removed one, so binders that captured a
                    // bind-time position get the shifted position.
                    notifyItemRangeChanged(current, items.size() - current);
                } catch (Exception e) {
                    Application.logMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * Compares object ids pairwise, in order, for the first size posts. Ads, header, footer and
     * rows whose post is null are skipped by getFeedPosts. An empty postList reports false. The
     * adapter must hold at least size posts, because localPosts.get(i) is read for each index.
     */
    public void checkPostsChanged(List<FeedPost> postList, AdLoadCallback listener) {
        /*
        Check if posts are different from local posts, if so, mark listener with true, else false.
         */

        int size = postList.size();
        List<FeedPost> localPosts = getFeedPosts(size);

        for (int i = 0; i< size; i++) {
            if (!postList.get(i).getObjectId().equals(localPosts.get(i).getObjectId())) {
                if (listener != null) {
                    listener.onLoaded(true);
                }
                return;
            }
        }

        if (listener != null) {
            listener.onLoaded(false);
        }
    }

    /**
     * Walks rows in display order and stops as soon as the limit is met. The size check comes
     * after the add, so a limit of 0 still returns the first post found.
     */
    private List<FeedPost> getFeedPosts(int postsLimit) {
        List<FeedPost> localPosts = new ArrayList<>();

        for (int i = 0; i< items.size(); i++) {
            if (items.get(i).getType().equals(FeedItem.ItemType.FEED_POST) && items.get(i).getFeedPost() != null) {
                localPosts.add(items.get(i).getFeedPost());

                if (localPosts.size() >= postsLimit) {
                    return localPosts;
                }
            }
        }

        return localPosts;
    }

    public int countItems() {
        return this.items.size();
    }

    /**
     * One feed row. Its type decides which payload field applies: feedPost for FEED_POST, nativeAd
     * for NATIVE_AD, and none for the header and footer rows.
     */
    public static class FeedItem {
        /**
         * The enum is private, so only code inside this adapter can name a type for the
         * FeedItem(ItemType) constructor.
         */
        private enum ItemType { FEED_POST, NATIVE_AD, OC_NATIVE_AD, WHAT_ARE_YOU_THINKING, FOLLOW_MORE_PEOPLE }
        private ItemType type;

        private FeedPost feedPost;
        private FeedNativeAd nativeAd;
        private OcNativeAd ocNativeAd;

        /**
         * Stays -1 unless the two-argument constructor supplies a position.
         */
        private int feedPosition = -1;

        public FeedItem(FeedPost feedPost) {
            this.type = ItemType.FEED_POST;
            this.feedPost = feedPost;
        }

        public FeedItem(FeedPost feedPost, int feedPosition) {
            this.type = ItemType.FEED_POST;
            this.feedPost = feedPost;
            this.feedPosition = feedPosition;
        }

        public FeedItem(FeedNativeAd nativeAd) {
            this.type = ItemType.NATIVE_AD;
            this.nativeAd = nativeAd;
        }

        public FeedItem(ItemType type) {
            this.type = type;
        }

        public FeedPost getFeedPost() {
            return feedPost;
        }

        public FeedNativeAd getNativeAd() {
            return nativeAd;
        }

        public OcNativeAd getOcNativeAd() {
            return ocNativeAd;
        }

        public ItemType getType() {
            return type;
        }

        /**
         * Swaps the post in place without notifying the adapter, so the row keeps its old content
         * until it is next bound.
         */
        public void setFeedPost(FeedPost feedPost) {
            this.feedPost = feedPost;
        }

        public int getFeedPosition() {
            return this.feedPosition;
        }
    }

    /**
     * Maps each kind to the code that onCreateViewHolder switches on: 1001 post, 1002 native ad,
     * 1003 header, 1004 footer, 1005 custom ad. 1000 is returned only for a null type, and
     * onCreateViewHolder inflates it like a post.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType() == FeedItem.ItemType.WHAT_ARE_YOU_THINKING ? 1003
                        : (this.items.get(position).getType() == FeedItem.ItemType.FOLLOW_MORE_PEOPLE ? 1004
                            : this.items.get(position).getType() == FeedItem.ItemType.NATIVE_AD ? 1002
                                : this.items.get(position).getType() == FeedItem.ItemType.FEED_POST ? 1001
                                    : this.items.get(position).getType() == FeedItem.ItemType.OC_NATIVE_AD ? 1005
                                    : 1000);
    }

    /**
     * The holder classes created here must match the casts in onBindViewHolder; for example, a
     * NATIVE_AD row must get a NativeAdViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 1003) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_news_feed_item_what_are_you_thinking, parent, false);
            viewHolder = new UserHeaderHolder(view);
        } else if (viewType == 1002) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_native_linear_recycler_300, parent, false);
            viewHolder = new NativeAdViewHolder(view);
        } else if (viewType == 1001) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_profile_feed_photo_item, parent, false);
            viewHolder = new FeedPhotoViewHolder(view);
        } else if (viewType == 1004) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_news_feed_item_follow_more_people, parent, false);
            viewHolder = new FollowMoreViewHolder(view);
        } else if (viewType == 1005) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_native_posts_list_oc_ad_container, parent, false);
            viewHolder = new NewsfeedAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_profile_feed_photo_item, parent, false);
            viewHolder = new FeedPhotoViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FeedItem item = this.items.get(position);

        if (item.getType() == FeedItem.ItemType.WHAT_ARE_YOU_THINKING) {
            // The header is given permissionRequester, so a permission granted from it runs
            // through permissionListener into the picker and upload flow.
            FeedUserBinder.bind(activity, holder, position, permissionRequester, whatAreYouThinkingRequestCode);
        }
        else if (item.getType() == FeedItem.ItemType.NATIVE_AD) {
            final NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
            // Hidden on every bind, so a recycled holder does not show its old ad. It becomes
            // visible only in onAdLoaded, and an error leaves it hidden.
            nativeAdViewHolder.adContainer.setVisibility(View.INVISIBLE);
            item.getNativeAd().bindView(nativeAdViewHolder.adContainer);

            // Binding runs on the UI thread, where runOnUiThread runs its action at once, so the
            // listener is attached right after bindView.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    item.getNativeAd().setListener(new FeedNativeAd.NativeAdListener() {
                        @Override
                        public void onError(AdError error) { }

                        @Override
                        public void onAdLoaded() {
                            nativeAdViewHolder.adContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
        else if (this.items.get(position).getType() == FeedItem.ItemType.OC_NATIVE_AD) {
            // A failed custom ad removes its own row through removeItem, which finds the row again
            // by its holder instead of trusting this position.
            FeedItemBinder.bind(activity, recyclerView, (NewsfeedAdViewHolder) holder, this.items.get(position).getOcNativeAd(), position, new AdLoadCallback() {
                @Override
                public void onLoaded(boolean success) {
                    if (!success) {
                        removeItem(holder, position);
                    }
                }
            });
        }
        else if (this.items.get(position).getType() == FeedItem.ItemType.FEED_POST) {
            FeedPost feedPost = this.items.get(position).getFeedPost();

            // All five known type strings use the same binder. Any other string leaves the
            // recycled holder showing whatever it last bound.
            if (feedPost.getType().equals("systemPost")) {
                bindFeedPost((FeedPhotoViewHolder)holder, position, feedPost);
            }
            else if (feedPost.getType().equals("profilePhoto")) {
                bindFeedPost((FeedPhotoViewHolder)holder, position, feedPost);
            }
            else if (feedPost.getType().equals("photo")) {
                bindFeedPost((FeedPhotoViewHolder)holder, position, feedPost);
            }
            else if (feedPost.getType().equals("text")) {
                bindFeedPost((FeedPhotoViewHolder)holder, position, feedPost);
            }
            else if (feedPost.getType().equals("action")) {
                bindFeedPost((FeedPhotoViewHolder)holder, position, feedPost);
            }
        }
        else if (this.items.get(position).getType() == FeedItem.ItemType.FOLLOW_MORE_PEOPLE) {

            FollowMoreViewHolder followMoreViewHolder = (FollowMoreViewHolder)holder;
            // The click listener is attached again on each bind and opens the discovery screen.
            followMoreViewHolder.followMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoveryActivity.start(activity);
                }
            });
        }
    }

    /**
     * Calls requestPermission on permissionRequester; a grant then reaches permissionListener,
     * which opens the picker.
     */
    public void cancelPermissionRequest() {
        this.permissionRequester.requestPermission();
    }

    /**
     * Uses the header's request code, so returning with RESULT_OK leads to onShareSucceeded.
     */
    public void openWhatAreYouThinking() {
        WhatAreYouThinkingActivity.start(activity, whatAreYouThinkingRequestCode);
    }

    /**
     * PostBinder gets this adapter and the live items list rather than a copy, so changes it makes
     * to the list are seen here. 2001 is passed through as given.
     */
    private void bindFeedPost(FeedPhotoViewHolder holder, int position, FeedPost feedPost) {
        PostBinder.bind(activity, coordinatorLayout, this, recyclerView, holder, position, feedPost, items,
                profileUpdateListener, postSelectionListener, feedPostRequestCode, 2001);
    }

    /**
     * Fetches the post if needed, then the app record. If house interstitials are enabled, the
     * list is shown first: sharing goes ahead on its action button or on an ad error, while close,
     * select and detach do nothing, which drops the share. A failed record lookup or a disabled
     * flag shares straight away; a failed post fetch ends with nothing shared.
     */
    public void shareFeedPost(final FeedPost feedPost, final FeedPhotoViewHolder holder, final int position) {
        feedPost.getPost().fetchIfNeededInBackground(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPostFetched((Post)parseObject, e);
            }

            // Both done overloads are implemented because GetCallback is used raw here; each one
            // casts its arguments and calls the same handler.
            @Override
            public void done(Object o, Throwable throwable) {
                onPostFetched((Post)o, (ParseException)throwable);
            }

            public void onPostFetched(final Post fetchedPost, ParseException e) {
                if (e == null) {
                    Application.getAndroidApp(new GetCallback() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            onAppFetched((AndroidApp)parseObject, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onAppFetched((AndroidApp)o, (ParseException)throwable);
                        }

                        public void onAppFetched(AndroidApp dbApp, ParseException e) {
                            // e is checked before dbApp is read, so a failed lookup skips the
                            // interstitial instead of dereferencing a missing record.
                            if (e == null && dbApp.isHouseAdInterstitialListEnable()) {
                                AdsSdk.showAd(activity, activity.getString(R.string.proceed_share_below), activity.getString(R.string.share), new InterstitialListener() {
                                    @Override
                                    public void onListShown() { }

                                    @Override
                                    public void onActionClicked() {
                                        shareItem(holder, position, fetchedPost);
                                    }

                                    @Override
                                    public void onItemSelected() { }

                                    @Override
                                    public void onDetached() { }

                                    @Override
                                    public void onCloseClicked() { }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        shareItem(holder, position, fetchedPost);
                                    }
                                });
                            } else {
                                shareItem(holder, position, fetchedPost);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same chain as shareFeedPost with the download prompt strings, ending in saveImage instead of
     * shareItem; closing the interstitial likewise drops the download.
     */
    public void downloadFeedPost(final FeedPost feedPost, final FeedPhotoViewHolder holder, final int position) {
        feedPost.getPost().fetchIfNeededInBackground(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPostFetched((Post)parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPostFetched((Post)o, (ParseException)throwable);
            }

            public void onPostFetched(final Post fetchedPost, ParseException e) {
                if (e == null) {
                    Application.getAndroidApp(new GetCallback() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            onAppFetched((AndroidApp)parseObject, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onAppFetched((AndroidApp)o, (ParseException)throwable);
                        }

                        public void onAppFetched(AndroidApp dbApp, ParseException e) {
                            if (e == null && dbApp.isHouseAdInterstitialListEnable()) {
                                AdsSdk.showAd(activity, activity.getString(R.string.proceed_download_below), activity.getString(R.string.download), new InterstitialListener() {
                                    @Override
                                    public void onListShown() { }

                                    @Override
                                    public void onActionClicked() {
                                        saveImage(holder, position, fetchedPost);
                                    }

                                    @Override
                                    public void onItemSelected() { }

                                    @Override
                                    public void onDetached() { }

                                    @Override
                                    public void onCloseClicked() { }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        saveImage(holder, position, fetchedPost);
                                    }
                                });
                            } else {
                                saveImage(holder, position, fetchedPost);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Counts every row, including ads, header and footer, not just posts.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each result goes to both helpers whatever the request code, since the picker flow and the
     * share and save flows each own one helper.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        storagePermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The picker sees every result first, so an image chosen from the header reaches
     * imagePickerListener. 2004 is the code that shareItem and shareImage give ShareHelper, so
     * returning from a share refreshes the banner ads.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);

        if (requestCode == whatAreYouThinkingRequestCode && resultCode == Activity.RESULT_OK) {
            if (uploadListener != null) {
                uploadListener.onShareSucceeded();
            }
        } else if (requestCode == 2004) {
            activity.getBannerAds().refresh();
        }

        Application.logMessage(requestCode + "");
        Application.logMessage(resultCode + "");
    }

    public void shareItem(final RecyclerView.ViewHolder holder, final int position, final Post post) {
        // Counts share attempts, not completed shares. Until it reaches getAppSharesMin, a share
        // sends the app link instead of the image. With a minimum of 2, the first two attempts
        // share the link, however late the app lookup below answers.
        final int sharesBefore = shareCount++;
        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onAppFetched((AndroidApp)parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onAppFetched((AndroidApp)o, (ParseException)throwable);
            }

            public void onAppFetched(AndroidApp dbApp, ParseException e) {
                // A failed lookup or a missing URL goes straight to the image, and the attempt is
                // still counted. With a minimum of 2, the attempt where sharesBefore is 2 is the
                // first to share the image.
                if (e == null && dbApp.getAppUrl() != null && sharesBefore < dbApp.getAppSharesMin()) {
                    ShareHelper.share(activity, 2004, dbApp.getAppUrl());
                } else {
                    shareImage(holder, position, post);
                }
            }
        });

        // Recorded on every call, before the lookup answers and whether the link or the image ends
        // up shared.
        Application.getInstance().trackEvent("NewsFeed", "Share");
    }

    /**
     * setCallback replaces whatever callback the shared storage helper held, so only the latest
     * share or save request acts on the next grant.
     */
    private void shareImage(final RecyclerView.ViewHolder holder, final int position, final Post post) {
        storagePermissionRequester.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The spinner appears only after a grant and is hidden again once the download
                    // callback runs, whether or not the download succeeded.
                    progressBar.setVisibility(View.VISIBLE);
                    post.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null) {
                                final Photo photo = (Photo)parseObject;

                                try {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ImageDownloader(activity, photo.getOriginalUrl(), new ImageDownloader.DownloadCallback() {
                                                @Override
                                                public void onDownloaded(File imageFile, ParseException e) {
                                                    if (e == null) {
                                                        // Uses the same 2004 code as the link share, so
                                                        // onActivityResult refreshes the banner after either
                                                        // kind of share.
                                                        ShareHelper.share(activity, 2004, Uri.fromFile(imageFile));
                                                    }
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                }
                                            });
                                        }
                                    });

                                    thread.run();
                                } catch (Exception ex) {
                                }
                            } else {
                                // A failed photo fetch shares nothing and ends the spinner.
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        // Requested after the callback is set, so the grant or denial reaches the callback above.
        storagePermissionRequester.requestPermission();
    }

    /**
     * Same permission and photo-fetch steps as shareImage, but with no spinner; the result is
     * reported as a snackbar.
     */
    private void saveImage(final RecyclerView.ViewHolder holder, final int position, final Post post) {
        storagePermissionRequester.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    post.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null) {
                                final Photo photo = (Photo) parseObject;
                                ImageDownloader imageDownloader = new ImageDownloader(activity, photo.getOriginalUrl(), new ImageDownloader.DownloadCallback() {
                                    @Override
                                    public void onDownloaded(File imageFile, ParseException e) {
                                        if (e == null) {

                                            // Posted to the UI thread so the snackbar is built
                                            // there, whichever thread calls onDownloaded.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.showSnackbarResource(coordinatorLayout, R.string.successfully_downloaded, false).addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onShown(Snackbar snackbar) {
                                                            super.onShown(snackbar);
                                                            // The banner refresh is tied to the snackbar
                                                            // actually appearing, not to the download finishing.
                                                            activity.getBannerAds().refresh();
                                                        }
                                                    });
                                                }
                                            });

                                        } else {

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.showSnackbarResource(coordinatorLayout, R.string.error_downloading_image, false).addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onShown(Snackbar snackbar) {
                                                            super.onShown(snackbar);
                                                            activity.getBannerAds().refresh();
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
                    // Recorded as soon as permission is granted, before the photo fetch or
                    // download finishes, so failed downloads are counted too.
                    Application.getInstance().trackEvent("NewsFeed", "Download");
                }
            }
        });
        storagePermissionRequester.requestPermission();
    }
}
