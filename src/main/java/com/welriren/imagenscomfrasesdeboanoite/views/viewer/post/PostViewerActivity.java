/*
 * Full-screen viewer for a post's photo, paged by a PostPagerController whose mode comes from the
 * start intent: the latest post of the day, a single post, or a paged list from a given page. Each
 * loaded post goes to showPost, which resets and rebinds the counters, author and like icon. Likes
 * and returned comments refetch the post and set a result carrying postIndex. Share and download
 * read the app config, may show a house ad, then ask a shared PermissionHelper for permission
 * before fetching the original image.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.ShareHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.PostOfTheDay;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.comments.CommentsListActivity;
import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.interstitial.InterstitialListener;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.File;

public class PostViewerActivity
        extends BaseActivity
        implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    private RelativeLayout closeLayout;
    private ProgressBar progressBar;

    private PermissionHelper permissionHelper;

    private RelativeLayout topBarLayout;
    private LinearLayout bottomBarLayout;

    private LinearLayout likeLayout;
    private ImageView likeImage;

    private LinearLayout commentLayout;
    private LinearLayout shareLayout;

    private RelativeLayout countersContainer;

    private LinearLayout commentsCountLayout;
    private TextView commentsCountText;

    private LinearLayout favoritesCountLayout;
    private TextView favoritesCountText;

    private LinearLayout authorLayout;
    private TextView authorNameText;

    private RelativeLayout downloadLayout;

    //Post and pager
    private ViewPager viewPager;
    /**
     * Built in onCreate once the mode is known; in post-of-the-day mode only after two fetches
     * succeed, so it stays null until then.
     */
    private PostPagerController postController;
    /**
     * The post on screen, replaced by refetched copies after likes and returned comments; the
     * action handlers read it, so a post must have been shown before they run.
     */
    private Post post;

    //Helper variables
    private boolean controlsVisible = true;
    /**
     * Counts delivered posts: onCreate makes it 1 before the first result and each result reads it
     * before adding one, so the fifth result sees 5 and the tenth sees 10.
     */
    private int postViewCount = 0;
    /**
     * Share attempts made in this activity; sharePost compares the value before each attempt with
     * the configured minimum.
     */
    private int shareCount = 0;
    private String postId;
    /**
     * The caller's index for this post, sent back unchanged in every result intent; 1 when the
     * extra is absent.
     */
    private int postIndex;

    public static String postIndexExtra = "postIndex";
    /**
     * Opens the viewer for one post with request code 1000; no page extra is set, so onCreate
     * reads page as -1 and picks SINGLE mode.
     */
    public static void launch(BaseActivity activity, String postId) {

        Intent intent = new Intent(activity, PostViewerActivity.class);
        intent.putExtra("postId", postId);
        activity.startActivityForResult(intent, 1000);

    }
    public static String pageExtra = "page";
    /**
     * Opens the viewer in NORMAL paged mode at the given page; the caller picks the request code
     * and gets postIndex back in the result.
     */
    public static void launchAt(BaseActivity activity,
                                int requestCode,
                                String postId,
                                int postIndex,
                                int page) {

        Intent intent = new Intent(activity, PostViewerActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra(postIndexExtra, postIndex);
        intent.putExtra(pageExtra, page);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Handed to the controller so taps on the photo pages show or hide the bars.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The no-title feature and full-screen flag come before setContentView, since Android
        // requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_viewer_post);

        permissionHelper = new PermissionHelper(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        closeLayout = (RelativeLayout) findViewById(R.id.content_viewer_close_relative_layout);
        progressBar = (ProgressBar) findViewById(R.id.content_viewer_progress_bar);
        topBarLayout = (RelativeLayout) findViewById(R.id.content_viewer_top_bar_relative_layout);
        bottomBarLayout = (LinearLayout) findViewById(R.id.content_viewer_bottom_bar_linear_layout);

        likeLayout = (LinearLayout) findViewById(R.id.content_viewer_like_linear_layout);
        likeImage = (ImageView) findViewById(R.id.content_viewer_like_image_view);

        commentLayout = (LinearLayout) findViewById(R.id.content_viewer_comment_linear_layout);
        shareLayout = (LinearLayout) findViewById(R.id.content_viewer_share_linear_layout);

        countersContainer = (RelativeLayout) findViewById(R.id.content_viewer_counters_container_relative_layout);

        commentsCountLayout = (LinearLayout) findViewById(R.id.content_viewer_comments_count_linear_layout);
        commentsCountText = (TextView) findViewById(R.id.content_viewer_comments_count_text_view);

        favoritesCountLayout = (LinearLayout) findViewById(R.id.content_viewer_favorites_count_linear_layout);
        favoritesCountText = (TextView) findViewById(R.id.content_viewer_favorites_count_text_view);

        authorLayout = (LinearLayout) findViewById(R.id.content_viewer_author_linear_layout);
        authorNameText = (TextView) findViewById(R.id.content_viewer_author_display_name_text_view);

        downloadLayout = (RelativeLayout) findViewById(R.id.content_viewer_download_relative_layout);

        viewPager = (ViewPager)findViewById(R.id.content_viewer_post_photo_view_pager);

        // Every action view routes to onClick on this activity, which tells them apart by view id.
        closeLayout.setOnClickListener(this);

        likeLayout.setOnClickListener(this);

        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        downloadLayout.setOnClickListener(this);

        commentsCountLayout.setOnClickListener(this);

        favoritesCountLayout.setOnClickListener(this);

        Intent startIntent = getIntent();

        String type = startIntent.getStringExtra("type");
        String controller = startIntent.getStringExtra("controller");
        int page = startIntent.getIntExtra("page", -1);
        postId = startIntent.getStringExtra("postId");

        // Post-of-the-day mode: fetch the latest PostOfTheDay, then its referenced post if not yet
        // loaded, and only then build the controller at page 0 with that post's id; an error at
        // either step leaves no controller and nothing shown.
        if (type != null && type.equals("postOfTheDay")) {

            getBannerAds().reload();

            postViewCount++;

            PostOfTheDay.fetchLatest(new GetCallback() {
                @Override
                public void done(Object o, Throwable throwable) {
                    // Forwards the untyped callback to the typed overload below by casting both
                    // arguments.
                    done((ParseObject) o, (ParseException) throwable);
                }

                @Override
                public void done(ParseObject object, ParseException e) {

                    PostOfTheDay postOfTheDay = (PostOfTheDay)object;

                    if (e == null) {

                        postOfTheDay.getPost().fetchIfNeededInBackground(
                            new GetCallback() {
                                @Override
                                public void done(Object o, Throwable throwable) {
                                    done((ParseObject) o, (ParseException) throwable);
                                }

                                @Override
                                public void done(ParseObject object, ParseException e) {

                                    Post post = (Post)object;

                                    if (e == null) {

                                        postController = new PostPagerController(
                                                getActivity(),
                                                viewPager,
                                                PostPagerController.PagerMode.POST_OF_THE_DAY,
                                                0,
                                                post.getObjectId(),
                                                toggleListener
                                        );

                                        setupPostController();

                                        Application.getInstance().trackEvent(
                                                "PostViewer",
                                                "PostOfTheDay"
                                        );

                                    }

                                }
                            }

                        );

                    }
                }
            });

        } else {

            // page -1 means no page extra arrived, so a lone post is shown; the banner is reloaded
            // here only when a controller extra is present.
            if (page == -1) {

                if (controller != null) {

                    getBannerAds().reload();

                }

                postViewCount++;

                postController = new PostPagerController(
                    this,
                        viewPager,
                        PostPagerController.PagerMode.SINGLE,
                        postId,
                        toggleListener
                );

                setupPostController();

            } else {

                // A page was given: browse in NORMAL mode from that page, around postId.
                getBannerAds().reload();

                postViewCount++;

                postController = new PostPagerController(
                        this,
                        viewPager,
                        PostPagerController.PagerMode.NORMAL,
                        page,
                        postId,
                        toggleListener
                );

                setupPostController();

            }

        }

        // Read after the controller is set up; it is only sent back in results and never affects
        // what is displayed.
        postIndex = getIntent().getIntExtra(
            postIndexExtra,
            1
        );

    }

    /**
     * Installs the callback that receives each post the controller loads; it runs right after each
     * controller is built, since without it loaded posts would not reach showPost.
     */
    private void setupPostController() {

        postController.setCallback(
                new PostPagerController.PostCallback() {
                    @Override
                    public void onResult(Post post, ParseException e) {

                        // Failed loads are ignored: nothing is shown, counted or tracked.
                        if (e == null) {

                            showPost(post);

                            // Show the house interstitial once, on the fifth post viewed
                            if (postViewCount == 5) {

                                Application.getAndroidApp(new GetCallback() {
                                    @Override
                                    public void done(Object o, Throwable throwable) {
                                        done((ParseObject) o, (ParseException) throwable);
                                    }

                                    @Override
                                    public void done(ParseObject object, ParseException e) {

                                        AndroidApp androidApp = (AndroidApp)object;

                                        // Shown only when the app config loads and enables the
                                        // house interstitial.
                                        if (e == null &&
                                                androidApp.isHouseAdInterstitialEnable()) {

                                            AdsSdk.showInterstitial(
                                                    getActivity(),
                                                    true,
                                                    null
                                            );

                                        }
                                    }
                                });

                            }

                            // Banner refresh on every tenth result: with the count starting at 1,
                            // results 10, 20 and so on reload it.
                            if (postViewCount % 10 == 0) {

                                getBannerAds().reload();

                            }

                            // Incremented after both checks, so each threshold is tested against
                            // this result's own number.
                            postViewCount++;

                            Application.getInstance().trackEvent(
                                    "PostViewer",
                                    "PostView"
                            );

                        }
                    }
                }
        );

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        // Forwards the grant result to the helper, which calls whichever PermissionCallback
        // shareImage or downloadPost installed last.
        permissionHelper.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    private void showPost(Post post) {

        // Every counter is hidden first and bindPostDetails then reveals only counts above zero,
        // so counts from a previous page do not linger.
        countersContainer.setVisibility(View.GONE);

        favoritesCountLayout.setVisibility(View.GONE);
        favoritesCountText.setVisibility(View.INVISIBLE);

        commentsCountLayout.setVisibility(View.GONE);
        commentsCountLayout.setVisibility(View.INVISIBLE);

        this.post = post;

        bindPostDetails();
        updateLikeState();

        // The spinner is hidden once a post is on screen.
        progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the bottom bar only for published posts and only while controls are visible, then asks
     * the server whether the signed-in user liked the post and sets the heart icon plus its "like"
     * or "dislike" tag, which toggleLike reads; signed-out users keep the current icon and tag.
     */
    private void updateLikeState() {

        if (!post.isPublished()) {
            bottomBarLayout.setVisibility(View.GONE);
        } else if (controlsVisible) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }

        if (User.isLoggedIn()) {

            User user = User.getCurrentUser();

            user.hasLikedPost(post, new FollowStatusCallback() {
                @Override
                public void done(boolean hasLiked, ParseException e) {

                    // On error the icon and tag keep their previous values.
                    if (e == null) {

                        if (hasLiked) {

                            likeImage.setImageResource(
                                    R.drawable.ic_favorite_white_18dp
                            );
                            likeImage.setTag("like");

                        } else {

                            likeImage.setImageResource(
                                    R.drawable.ic_favorite_border_white_18dp
                            );
                            likeImage.setTag("dislike");

                        }

                    }

                }
            });

        }

    }

    /**
     * Refreshes both counters from the current post and loads the author in the background; the
     * name is filled in on success and left as it was on failure.
     */
    private void bindPostDetails() {

        updateFavoritesCount();

        updateCommentsCount();

        post.getUser().fetchIfNeededInBackground(
            new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {

                    if (e == null) {

                        User user = (User)object;

                        authorNameText.setText(
                                user.getDisplayName()
                        );

                    }

                }
            }
        );

    }

    private void updateFavoritesCount() {

        // A positive count fills and reveals the text, its row and the shared container; the text
        // needs its own VISIBLE because showPost made it INVISIBLE. For example 3 likes shows "3",
        // while 0 hides the row.
        if (post.getLikesCount() > 0) {

            favoritesCountText.setText(
                String.valueOf(post.getLikesCount())
            );

            favoritesCountLayout.setVisibility(View.VISIBLE);
            favoritesCountText.setVisibility(View.VISIBLE);
            countersContainer.setVisibility(View.VISIBLE);

        } else {

            favoritesCountLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Only a positive count acts: with 0 comments the row stays as showPost left it, hidden.
     */
    private void updateCommentsCount() {

        if (post.getCommentsCount() > 0) {

            commentsCountText.setText(
                String.valueOf(post.getCommentsCount())
            );

            commentsCountLayout.setVisibility(View.VISIBLE);

            countersContainer.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Hides both bars, or shows the top bar and, only for a loaded and published post, the bottom
     * bar; the flag flips afterwards so it records the state just applied.
     */
    private void toggleControls() {

        if (controlsVisible) {

            topBarLayout.setVisibility(View.INVISIBLE);
            bottomBarLayout.setVisibility(View.INVISIBLE);

        } else {

            topBarLayout.setVisibility(View.VISIBLE);
            if (post != null && post.isPublished()) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

        }

        controlsVisible = !controlsVisible;

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        super.onActivityResult(
                requestCode,
                resultCode,
                data
        );

        // 1001 is the comments screen opened from onClick; RESULT_OK there passes the result up
        // with postIndex and refetches the post so its counters and like state are rebound.
        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK) {

                Intent intent = new Intent();
                intent.putExtra(postIndexExtra, postIndex);
                setResult(Activity.RESULT_OK, intent);

                Post.fetchPost(post.getObjectId(), new GetCallback() {
                    @Override
                    public void done(Object o, Throwable throwable) {
                        done((ParseObject) o, (ParseException) throwable);
                    }

                    @Override
                    public void done(ParseObject object, ParseException e) {

                        Post newPost = (Post)object;

                        if (e == null) {

                            post = newPost;

                            bindPostDetails();

                            updateLikeState();

                        }

                    }
                });

            }

        } else if (requestCode == 1002) {

            // 1002 is the request code sharePost and shareImage pass to ShareHelper; returning
            // from sharing reloads the banner.
            getBannerAds().reload();

        }

    }

    /**
     * Sets RESULT_OK with postIndex; repeated calls overwrite the same result.
     */
    private void returnResult() {

        Intent intent = new Intent();
        intent.putExtra(postIndexExtra, postIndex);
        setResult(Activity.RESULT_OK, intent);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.content_viewer_close_relative_layout) {

            finish();

        } else if (id == R.id.content_viewer_preview_image_view) {

            toggleControls();

        } else if (id == R.id.content_viewer_like_linear_layout) {

            // Like, share and download each send signed-out users to login instead.
            if (!User.isLoggedIn()) {

                openLogin();

            } else {

                toggleLike();

            }

        } else if (id == R.id.content_viewer_comment_linear_layout ||
                id == R.id.content_viewer_comments_count_linear_layout) {

            // Both the comment button and the comment counter open the comments with request code
            // 1001, which onActivityResult watches.
            CommentsListActivity.startForPost(
                    this,
                    1001,
                    post.getObjectId(),
                    -1
            );

            Application.getInstance().trackEvent(
                    "PostViewer",
                    "Comment"
            );

        } else if (id == R.id.content_viewer_author_linear_layout) {

            // The author view has no action

        } else if (id == R.id.content_viewer_share_linear_layout) {

            if (!User.isLoggedIn()) {

                openLogin();

            } else {

                // Reads the app config first: if that fails or house ads are off, sharing starts
                // at once; otherwise a house ad is shown and sharing starts when its action is
                // tapped or it errors, while closing it shares nothing.
                Application.getAndroidApp(new GetCallback() {
                    @Override
                    public void done(Object o, Throwable throwable) {
                        done((ParseObject) o, (ParseException) throwable);
                    }

                    @Override
                    public void done(ParseObject object, ParseException e) {

                        AndroidApp androidApp = (AndroidApp)object;

                        if (e != null ||
                                !androidApp.isHouseAdsEnable()) {

                            sharePost();

                        } else {

                            AdsSdk.showAd(
                                    getActivity(),
                                    getString(R.string.proceed_share_below),
                                    getString(R.string.share),
                                    new InterstitialListener() {
                                        @Override
                                        public void onActionClicked() {
                                            sharePost();
                                        }

                                        @Override
                                        public void onError(ErrorInfo info) {
                                            sharePost();
                                        }

                                        @Override
                                        public void onItemSelected() {

                                        }

                                        @Override
                                        public void onDetached() {

                                        }

                                        @Override
                                        public void onCloseClicked() {

                                        }

                                        @Override
                                        public void onListShown() {

                                        }
                                    }
                            );

                        }

                    }
                });

            }

        } else if(id == R.id.content_viewer_download_relative_layout) {

            if (!User.isLoggedIn()) {

                openLogin();

            } else {

                // Same gate as sharing, leading to downloadPost.
                Application.getAndroidApp(new GetCallback() {
                    @Override
                    public void done(Object o, Throwable throwable) {
                        done((ParseObject) o, (ParseException) throwable);
                    }

                    @Override
                    public void done(ParseObject object, ParseException e) {

                        AndroidApp androidApp = (AndroidApp)object;

                        if (e != null ||
                                !androidApp.isHouseAdsEnable()) {

                            downloadPost();

                        } else {

                            AdsSdk.showAd(
                                    getActivity(),
                                    getString(R.string.proceed_download_below),
                                    getString(R.string.download),
                                    new InterstitialListener() {
                                        @Override
                                        public void onActionClicked() {
                                            downloadPost();
                                        }

                                        @Override
                                        public void onError(ErrorInfo info) {
                                            downloadPost();
                                        }

                                        @Override
                                        public void onItemSelected() {

                                        }

                                        @Override
                                        public void onDetached() {

                                        }

                                        @Override
                                        public void onCloseClicked() {

                                        }

                                        @Override
                                        public void onListShown() {

                                        }
                                    }
                            );

                        }

                    }
                });

            }

        }

    }

    /**
     * Chooses what to share from the app config: while fewer shares than getAppSharesMin came
     * before this one, the app link is shared; after that, or when the config fails or has no
     * link, the image is. With a minimum of 2, shares one and two send the link and the third
     * sends the image.
     */
    private void sharePost() {

        // The count before this share, read by the config callback however late it answers
        final int sharesBefore = shareCount++;

        Application.getAndroidApp(new GetCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            @Override
            public void done(ParseObject object, ParseException e) {

                AndroidApp androidApp = (AndroidApp)object;

                if (e != null ||
                        androidApp.getAppUrl() == null ||
                        sharesBefore >= androidApp.getAppSharesMin()) {

                    shareImage();

                } else {

                    ShareHelper.share(
                            getActivity(),
                            1002,
                            androidApp.getAppUrl()
                    );

                }

            }
        });

        // Tracked as soon as the share is requested, before the config answers or anything is
        // shared.
        Application.getInstance().trackEvent(
                "PostViewer",
                "Share"
        );

    }

    /**
     * Installs the callback before requesting, so the answer reaches it, and replaces any callback
     * shareImage set on the same helper; a denial does nothing.
     */
    private void downloadPost() {

        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {

                if (granted) {

                    saveImage();

                    Application.getInstance().trackEvent(
                            "PostViewer",
                            "Download"
                    );

                }

            }
        });

        permissionHelper.requestPermission();

    }

    /**
     * The icon is flipped optimistically before the server check. A tag other than "like" or
     * "dislike", or none yet, leaves the icon unchanged.
     */
    private void toggleLike() {

        if ("like".equals(likeImage.getTag())) {

            likeImage.setImageResource(
                R.drawable.ic_favorite_border_white_18dp
            );

        } else if ("dislike".equals(likeImage.getTag())) {

            likeImage.setImageResource(
                R.drawable.ic_favorite_white_18dp
            );

        }

        User user = User.getCurrentUser();

        // The action follows the server's answer, not the icon: a liked post is unliked and any
        // other liked; either way the post is refetched, rebound, its like state reread and
        // RESULT_OK set.
        user.hasLikedPost(post, new FollowStatusCallback() {
            @Override
            public void done(boolean hasLiked, ParseException e) {

                if (e == null) {

                    if (hasLiked) {

                        User.getCurrentUser().unlikePost(
                                post,
                                new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {

                                        // The refetch runs whether or not the unlike failed, so
                                        // the screen shows the server's state; only a failed
                                        // refetch skips the rebind and result.
                                        post.fetchInBackground(
                                            new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject object,
                                                                 ParseException e) {

                                                    if (e == null) {

                                                        post = (Post) object;

                                                        bindPostDetails();

                                                        updateLikeState();

                                                        returnResult();

                                                        Application.getInstance().trackEvent(
                                                                "PostViewer",
                                                                "Dislike"
                                                        );

                                                    }

                                                }
                                            }
                                        );

                                    }
                                }
                        );

                    } else {

                        User.getCurrentUser().likePost(
                                post,
                                new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {

                                        // As with unliking, the refetch runs even when the like
                                        // save failed.
                                        post.fetchInBackground(
                                            new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject object,
                                                                 ParseException e) {

                                                    if (e == null) {

                                                        post = (Post)object;

                                                        bindPostDetails();

                                                        updateLikeState();

                                                        returnResult();

                                                        Application.getInstance().trackEvent(
                                                                "PostViewer",
                                                                "Like"
                                                        );

                                                    }

                                                }
                                            }
                                        );

                                    }
                                }
                        );

                    }

                }

            }
        });

    }

    /**
     * After permission is granted, loads the photo record, downloads the original with the spinner
     * shown, saves the bitmap to the device gallery and shares the returned URI with request code
     * 1002.
     */
    private void shareImage() {

        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {

                if (granted) {

                    Application.logMessage("Post: " + post.getObjectId());

                    progressBar.setVisibility(View.VISIBLE);

                    post.getPhoto().fetchIfNeededInBackground(
                        new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {

                                if (e == null) {

                                    Photo photo = (Photo) object;

                                    Application.logMessage("Thumbnail: " + photo.getThumbnailUrl());

                                    new ImageDownloader(
                                        getActivity(),
                                        photo.getOriginalUrl(),
                                        new ImageDownloader.BitmapCallback() {
                                            @Override
                                            public void onBitmapsLoaded(Bitmap bitmap, Bitmap thumbnail) {

                                                // Hidden as soon as the download answers, even when
                                                // no bitmap came back.
                                                progressBar.setVisibility(View.INVISIBLE);

                                                // A null bitmap ends the share without any message.
                                                if (bitmap != null) {

                                                    // insertImage returns a content URI string for the
                                                    // saved image, or null when saving fails.
                                                    String bitmapPath = MediaStore.Images.Media.insertImage(
                                                            getContentResolver(),
                                                            bitmap,
                                                            getString(R.string.post_share_image_name),
                                                            null
                                                    );

                                                    // A failed insert, such as a full storage,
                                                    // shares nothing.
                                                    if (bitmapPath == null) return;

                                                    Uri bitmapUri = Uri.parse(bitmapPath);

                                                    ShareHelper.share(
                                                            getActivity(),
                                                            1002,
                                                            bitmapUri
                                                    );

                                                }

                                            }
                                        }

                                    );

                                }

                            }
                        }
                    );

                }

            }
        });

        permissionHelper.requestPermission();

    }

    /**
     * Fetches the photo record and downloads the original image to a file; success and failure
     * each show a snackbar and reload the banner once it appears, while a failed photo fetch shows
     * nothing.
     */
    private void saveImage() {

        post.getPhoto().fetchIfNeededInBackground(
                new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {

                        if (e == null) {

                            Photo photo = (Photo) object;

                            new ImageDownloader(
                                getActivity(),
                                photo.getOriginalUrl(),
                                new ImageDownloader.DownloadCallback() {
                                    @Override
                                    public void onDownloaded(File file, ParseException e) {

                                        if (e == null) {

                                            // The snackbar goes through runOnUiThread so it runs
                                            // on the main thread whichever thread reports the
                                            // download.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    getActivity().showSnackbarResource(
                                                        coordinatorLayout,
                                                        R.string.successfully_downloaded,
                                                        false)
                                                    .addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onShown(Snackbar sb) {
                                                            super.onShown(sb);

                                                            getActivity().getBannerAds().reload();
                                                        }
                                                    });

                                                }
                                            });

                                        } else {

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    getActivity().showSnackbarResource(
                                                            coordinatorLayout,
                                                            R.string.error_downloading_image,
                                                            false)
                                                            .addCallback(new Snackbar.Callback() {
                                                                @Override
                                                                public void onShown(Snackbar sb) {
                                                                    super.onShown(sb);
                                                                    getActivity().getBannerAds().reload();
                                                                }
                                                            });

                                                }
                                            });

                                        }

                                    }
                                }
                            );

                        }

                    }
                }
        );

    }

}
