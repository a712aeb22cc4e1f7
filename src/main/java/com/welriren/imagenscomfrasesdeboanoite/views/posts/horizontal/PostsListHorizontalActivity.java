/*
 * Shows posts full screen, one per swipe, with a top bar and a bottom bar for liking, commenting
 * on and sharing the post on screen. PostsPager reports each selected post through onPostLoaded.
 * That listener counts the loads, showing a tooltip at the second and an interstitial every tenth,
 * and then calls showPost. showPost sets currentPost, which every later action reads: like,
 * comment, share and the refresh after commenting. The author, both counters and the like icon are
 * filled by background callbacks that write straight into the views. Tapping a page hides or shows
 * both bars, and each share asks for storage permission again.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.posts.horizontal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.Language;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.NotificationRouter;
import com.welriren.imagenscomfrasesdeboanoite.views.exit.ExitDialog;
import com.welriren.imagenscomfrasesdeboanoite.views.comments.CommentsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.toolbar.AppBarController;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class PostsListHorizontalActivity extends BaseActivity implements View.OnClickListener {

    public static String POST_INDEX_KEY = "postIndex";


    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private LinearLayout likeLayout;
    private ImageView likeImage;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private ViewPager photoPager;
    private LinearLayout authorLayout;
    private TextView authorName;
    private CircleImageView authorImage;
    private RelativeLayout countersContainer;
    private LinearLayout favoritesCountLayout;
    private TextView favoritesCountText;
    private LinearLayout commentsCountLayout;
    private TextView commentsCountText;


    private  Language language;

    private PermissionHelper permissionHelper;
    /**
     * Created in onCreate and reused by every share. shareImage replaces its callback on each tap,
     * so only the latest tap reacts when permission is granted.
     */
    private PermissionHelper storagePermissionHelper;

    /**
     * Counts each successful post report, including returns to pages already seen, because the
     * pager reports every page selection. It drives the tooltip at 2 and an interstitial at 10,
     * 20, 30 and so on.
     */
    private int loadedPostCount;

    private AppBarController toolbarController;

    /**
     * Tracks what toggleBars last did. updateLikeState reads it so that a published post brings
     * the bottom bar back only when the user has not hidden the bars.
     */
    private boolean barsVisible = true;

    private PostsPager postsPager;


    /**
     * Null until the first post is reported. The like, comment and share handlers and
     * onActivityResult all read it.
     */
    private Post currentPost;


    /**
     * Given to PostsPager, which sets it as the adapter's click listener. A tap on a page photo
     * therefore flips both bars.
     */
    private View.OnClickListener barsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleBars();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadedPostCount = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_list_horizontal);
        getBannerAds().load();

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        progressBar = findViewById(R.id.progress_bar);
        topBar = findViewById(R.id.content_posts_list_horizontal_top_bar_linear_layout);
        bottomBar = findViewById(R.id.content_posts_list_horizontal_bottom_bar_linear_layout);
        likeLayout = findViewById(R.id.content_posts_list_horizontal_like_linear_layout);
        likeImage = findViewById(R.id.content_posts_list_horizontal_like_image_view);
        commentLayout = findViewById(R.id.content_posts_list_horizontal_comment_linear_layout);
        shareLayout = findViewById(R.id.content_posts_list_horizontal_share_linear_layout);
        photoPager = findViewById(R.id.content_posts_list_horizontal_post_photo_view_pager);
        authorLayout = findViewById(R.id.content_posts_list_horizontal_author_linear_layout);
        authorName = findViewById(R.id.content_posts_list_horizontal_author_display_name_text_view);
        authorImage = findViewById(R.id.content_posts_list_horizontal_author_image_view);
        countersContainer = findViewById(R.id.content_posts_list_horizontal_counters_container_relative_layout);
        favoritesCountLayout = findViewById(R.id.content_posts_list_horizontal_favorites_count_linear_layout);
        favoritesCountText = findViewById(R.id.content_posts_list_horizontal_favorites_count_text_view);
        commentsCountLayout = findViewById(R.id.content_posts_list_horizontal_comments_count_linear_layout);
        commentsCountText = findViewById(R.id.content_posts_list_horizontal_comments_count_text_view);

        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);


        NotificationRouter.route(this);

        storagePermissionHelper = new PermissionHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarController = new AppBarController(this, toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_activity_posts));

        // The startup request, and the data sync that depends on it, happen only when the
        // permissions are missing. When they are already held, nothing is requested or synced
        // here.
        if(!PermissionHelper.hasPermissions()){
            initPermissions();
        }


        // The pager starts its first load inside the constructor. The first post is reported only
        // if the listener below is set by the time that load answers.
        postsPager =  new PostsPager(this, photoPager, barsToggleListener);
        postsPager.setPostLoadedListener(new PostsPager.PostLoadedListener() {
            @Override
            public void onPostLoaded(Post post, ParseException e) {
                // Failures arrive with a null post. Returning here keeps showPost from using it
                // and leaves the previous post, the counters and the spinner as they were.
                if(e != null){
                    return;
                }

                loadedPostCount++;
                // Example: the second post shown triggers the tooltip. Posts 10, 20 and 30 each
                // trigger an interstitial, counted from when this activity was created.
                if(loadedPostCount == 2){
                    toolbarController.showTooltip();
                }
                if(loadedPostCount % 10 == 0){
                    getBannerAds().showInterstitial();
                }

                showPost(post);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // A confirmation dialog appears only when this activity is the root of its task. Otherwise
        // back returns to the previous activity as usual.
        if(isTaskRoot()) {
            ExitDialog dialog = new ExitDialog(this);
            dialog.setListener(new ExitDialog.ExitListener() {
                @Override
                public void onExit() {
                    getActivity().finish();
                }

                @Override
                public void onStay() {

                }

            });
            // The ads hook is told about the exit request before the dialog appears.
            getBannerAds().onExitRequested();
            dialog.show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        return true;
    }


    @Override
    protected boolean hasBanner(){
        return true;
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every result goes to both helpers through this one entry point, because both may have
        // asked for permissions.
        storagePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // only created when the permissions were missing at start
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar state is refreshed on every resume, including the return from comments or
        // login.
        toolbarController.refresh();
        if(User.getCurrentUser() != null) {
            // The stored language is replaced only when one is already held and differs from the
            // user's. With no user, or no stored language, nothing changes.
            if (language != null && !User.getCurrentUser().getLanguage().isSameLanguage(language)) {
                language = User.getCurrentUser().getLanguage();
            }
        }
    }

    @Override
    public void handlePushData(JSONObject json) {
        super.handlePushData(json);
        // Base handling runs first, then the toolbar reacts to the same push payload.
        toolbarController.handlePush(json);
    }


    private void initPermissions(){
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // Data sync only starts when the permissions are granted. A refusal leaves the
                // sync undone.
                if(granted){
                     Application.getDataManager().sync();
                }
            }
        });
        // The answer comes back through onRequestPermissionsResult, which passes it to this
        // helper.
        permissionHelper.requestPermission();
    }


    private void toggleBars() {
        if(barsVisible){
            // INVISIBLE keeps the bars' space in the layout, unlike GONE.
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        }else{
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        barsVisible = !barsVisible;
    }


    /**
     * Resets the counter views to hidden, points currentPost at the new post and starts the
     * author, counter and like loads. The counters' background answers bring back only the
     * non-zero ones.
     */
    private void showPost(Post post){


        // The views are reset before loadAuthor starts the counts, so numbers from the previous
        // post never stay on screen while the new counts load.
        countersContainer.setVisibility(View.GONE);
        favoritesCountLayout.setVisibility(View.GONE);
        favoritesCountText.setVisibility(View.INVISIBLE);
        commentsCountLayout.setVisibility(View.GONE);
        commentsCountText.setVisibility(View.INVISIBLE);

        this.currentPost = post;
        loadAuthor();

        updateLikeState();

        // The spinner is hidden at once, without waiting for the author, counters or like state to
        // arrive.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * An unpublished post hides the bottom bar with its like, comment and share buttons. The heart
     * icon and its "like" or "dislike" tag come from the server, and toggleLike reads that tag for
     * instant feedback. For a guest, the icon and tag keep their last values.
     */
    private void updateLikeState(){
        if(!currentPost.isPublished()){
            bottomBar.setVisibility(View.GONE);
        }else if(barsVisible){
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (User.isLoggedIn()) {
            User.getCurrentUser().hasLikedPost(currentPost, new FollowStatusCallback() {
                @Override
                public void done(boolean liked, ParseException e) {
                    // On error, the icon and tag stay as they were, possibly from the previous
                    // post.
                    if (e == null) {
                        if (liked) {
                            likeImage.setImageResource(R.drawable.ic_favorite_white_18dp);
                            likeImage.setTag("like");
                        } else {
                            likeImage.setImageResource(R.drawable.ic_favorite_border_white_18dp);
                            likeImage.setTag("dislike");
                        }
                    }
                }
            });
        }
    }

    /**
     * Also restarts both counter loads, so every author refresh after a like or a comment
     * refreshes the counts too. The author name comes from one fetch, and the thumbnail from a
     * second fetch chained inside it.
     */
    private void loadAuthor(){
        loadFavoritesCount();
        loadCommentsCount();
        currentPost.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e == null){
                    final User user = (User) object;
                    authorName.setText(user.getDisplayName());
                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            // Whichever overload is called ends in onPhotoFetched. The casts
                            // assume the result is a Photo and the error a ParseException.
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onPhotoFetched((Photo) object, e);
                        }

                        public void onPhotoFetched(Photo photo, ParseException e){
                            if(e == null){
                                ImageLoader.load(getActivity(), photo.getThumbnailUrl(), authorImage);
                            }
                        }
                    });
                }
            }
        });
    }



    /**
     * Example: 3 likes shows "3" and reveals the counter and its container. An error leaves
     * whatever showPost or an earlier answer set.
     */
    private void loadFavoritesCount(){
        currentPost.countLikes(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if(e == null){
                    if(i > 0){
                        favoritesCountText.setText(String.valueOf(i));
                        favoritesCountLayout.setVisibility(View.VISIBLE);
                        favoritesCountText.setVisibility(View.VISIBLE);
                        countersContainer.setVisibility(View.VISIBLE);
                    }else{
                        // Needed when an unlike drops the count to zero, because toggleLike
                        // reloads the counts without showPost hiding them first.
                        favoritesCountLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * A zero count or a failed count leaves the comment views as they were.
     */
    private void loadCommentsCount(){
        currentPost.countComments(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if(e == null){
                    if(i > 0){
                        commentsCountText.setText(String.valueOf(i));
                        commentsCountLayout.setVisibility(View.VISIBLE);
                        countersContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one CommentsListActivity.startForPost receives in
        // onClick.
        if(requestCode == 1000){//Comment
            if (resultCode == Activity.RESULT_OK) {
                // After a successful comment, the post is fetched again by id and becomes
                // currentPost. The author, both counters and the like state then reload from it.
                Post.fetchPost(currentPost.getObjectId(), new GetCallback() {
                    @Override
                    public void done(Object o, Throwable throwable) {
                        done((ParseObject) o, (ParseException) throwable);
                    }

                    @Override
                    public void done(ParseObject object, ParseException e) {
                        onPostFetched((Post) object, e);
                    }

                    public void onPostFetched(Post post, ParseException e){
                        if(e == null){
                            currentPost = post;
                            loadAuthor();
                            updateLikeState();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.content_posts_list_horizontal_like_linear_layout){
            toggleLike();
        }else if(viewId == R.id.content_posts_list_horizontal_comment_linear_layout){
            // Started with request code 1000, which onActivityResult checks to refresh the post on
            // return.
            CommentsListActivity.startForPost(this,1000, currentPost.getObjectId(), -1);
        }else if(viewId == R.id.content_posts_list_horizontal_share_linear_layout){
            shareImage();
        }
    }


    /**
     * Guests go to login instead. Rather than trusting the icon's tag, it asks the server again
     * and does the opposite of what the server holds. After the save or delete answers, the
     * author, counts and icon reload, whether or not it failed.
     */
    private void toggleLike(){
        if (!User.isLoggedIn()) {
            openLogin();
            return;
        }
        // Flips the icon at once for feedback, before the server answers. If the tag was never
        // set, the icon stays as it is until the server answers.
        if ("like".equals(likeImage.getTag())) {
            likeImage.setImageResource(R.drawable.ic_favorite_border_white_18dp);
        }else if ("dislike".equals(likeImage.getTag())) {
            likeImage.setImageResource(R.drawable.ic_favorite_white_18dp);
        }
        User.getCurrentUser().hasLikedPost(currentPost, new FollowStatusCallback() {
            @Override
            public void done(boolean liked, ParseException e) {
                // If the status check fails, nothing is saved and the icon keeps the flip made
                // above.
                if (e == null) {
                    if (liked) {
                        User.getCurrentUser().unlikePost(currentPost, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                loadAuthor();
                                updateLikeState();
                            }
                        });
                    } else {
                        User.getCurrentUser().likePost(currentPost, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                loadAuthor();
                                updateLikeState();
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Each tap sets a fresh callback and then asks for storage permission. Once granted, the
     * post's photo is fetched, its original image downloaded and written to the media store, and
     * the stored image offered to apps that accept images.
     */
    private void shareImage(){


        storagePermissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if(granted) {

                    // The spinner is hidden again only in the download callback.
                    progressBar.setVisibility(View.VISIBLE);

                    currentPost.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e == null) {

                                final Photo photo = (Photo) object;

                                new ImageDownloader(getActivity(), photo.getOriginalUrl(), new ImageDownloader.BitmapCallback() {
                                    @Override
                                    public void onBitmapsLoaded(Bitmap bitmap, Bitmap smallBitmap) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        // A null bitmap ends the share with nothing sent.
                                        if (bitmap != null) {
                                            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.post_share_image_name), null);
                                            // A failed insert, such as a full storage, shares nothing.
                                            if (path == null) return;
                                            Uri uri = Uri.parse(path);
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareIntent.setType("image/*");
                                            startActivity(shareIntent);
                                        }
                                    }
                                });
                            }
                        }
                    });


                }
            }
        });

        storagePermissionHelper.requestPermission();
    }



}
