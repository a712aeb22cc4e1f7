/*
 * Full-screen viewer that shows one image, fetched by the id passed in the launch Intent, and lets
 * its owner set it as the profile photo or delete it. onCreate reads the type extra, stores it in
 * viewType and starts an asynchronous fetch. The fetch callback then downloads the bitmap into the
 * zoomable view and, for photos, works out which action buttons are visible from the photo's
 * ownership flags. The dialogs act on the photo field, so they depend on that fetch having
 * finished. A successful delete finishes with RESULT_OK for the caller that started this activity
 * for a result.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.AdHost;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.custom.AdDisplayer;
import com.renriza.customads.model.AdModel;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class ViewerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: ExtraId carries the object id of the photo or post to show, and ExtraType
     * carries one of the TYPE_ codes below.
     */
    private static String ExtraId = "id";
    private static String ExtraType = "type";
    /**
     * Launch types. The chosen code decides whether a Photo or a Post is fetched. TYPE_NORMAL also
     * makes updateButtons hide delete for liked photos.
     */
    private static int TYPE_NORMAL = 100;
    private static int TYPE_POST = 101;
    private static int TYPE_PROFILE = 102;
    private static int TYPE_SINGLE = 103;

    public static String EXTRA_POST_ID = "postId";
    public static String EXTRA_POST_INDEX = "postIndex";

    /**
     * Static, so it counts openings of this activity across all instances for the life of the
     * process rather than per screen.
     */
    private static int adsCounter = 0;

    /**
     * Each starter sends the id plus its type code and uses request code 1000, so the calling
     * activity receives the RESULT_OK that is set after a delete.
     */
    public static void startSingleViewer(BaseActivity activity, String postId){
        Intent i = new Intent(activity,ViewerActivity.class);
        i.putExtra(ExtraId,postId);
        i.putExtra(ExtraType, TYPE_SINGLE);
        activity.startActivityForResult(i,1000);
    }

    /**
     * Normal launch: the same Photo fetch as the others, but updateButtons also hides delete when
     * the current user liked the photo.
     */
    public static void startNormalViewer(BaseActivity activity, String postId){
        Intent i = new Intent(activity,ViewerActivity.class);
        i.putExtra(ExtraId, postId);
        i.putExtra(ExtraType, TYPE_NORMAL);
        activity.startActivityForResult(i,1000);
    }

    /**
     * Profile launch: loads the photo exactly like the single launch; only viewType differs.
     */
    public static void startProfileViewer(BaseActivity activity, String postId){
        Intent i = new Intent(activity,ViewerActivity.class);
        i.putExtra(ExtraId,postId);
        i.putExtra(ExtraType, TYPE_PROFILE);
        activity.startActivityForResult(i,1000);
    }

    private SubsamplingScaleImageView previewImage;
    private RelativeLayout closeLayout, setProfileLayout, deleteLayout;
    private ProgressBar progressBar;

    /**
     * Set only once the Photo fetch succeeds, so it is null until then; the post path keeps its
     * Photo in a local variable instead.
     */
    private Photo photo;
    /**
     * Holds the TYPE_ code read from the Intent, and stays 0 when the extra is missing or unknown,
     * which matches no type.
     */
    private int viewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because a window feature cannot be
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_viewer);

        previewImage = (SubsamplingScaleImageView) findViewById(R.id.content_viewer_preview_image_view);
        closeLayout = (RelativeLayout) findViewById(R.id.content_viewer_close_relative_layout);
        deleteLayout = (RelativeLayout) findViewById(R.id.content_viewer_delete_relative_layout);
        progressBar = (ProgressBar) findViewById(R.id.content_viewer_progress_bar);
        setProfileLayout = (RelativeLayout) findViewById(R.id.content_viewer_set_as_profile_relative_layout);

        // All three buttons route to onClick, which switches on the view id.
        closeLayout.setOnClickListener(this);
        setProfileLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        Intent intent = getIntent();

        // -1 when no type extra was sent; then none of the branches match and no fetch starts.
        int etype = intent.getIntExtra(ExtraType,-1);

        if (etype == TYPE_NORMAL){
            viewType = TYPE_NORMAL;
            loadPhoto(intent.getStringExtra(ExtraId));
        } else if (etype == TYPE_POST){
            viewType = TYPE_POST;
            loadPost(intent.getStringExtra(ExtraId));
        } else if (etype == TYPE_PROFILE){
            viewType = TYPE_PROFILE;
            loadPhoto(intent.getStringExtra(ExtraId));
        } else if (etype == TYPE_SINGLE){
            viewType = TYPE_SINGLE;
            loadPhoto(intent.getStringExtra(ExtraId));
        }

        // Show an ad on every third opening
        if (adsCounter % 3 == 0){
            // getBannerAds comes from BaseActivity. When an ad arrives it is drawn over the root
            // view of this window, and any failure while drawing is only printed, so the viewer
            // keeps running.
            getBannerAds().loadAd(new AdHost.AdCallback() {
                @Override
                public void onAdUnavailable() {

                }

                @Override
                public void onAdAvailable(AdModel adModel) {
                    try {
                        View view = getWindow().getDecorView().getRootView();
                        AdDisplayer.display(getActivity(), view, adModel);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Incremented after the check, so the first opening in a process shows an ad: counter 0
        // loads one, 1 and 2 skip, and 3 loads again.
        adsCounter++;
    }

    /**
     * Fetches the Photo asynchronously. On error nothing is set or shown, and photo stays null.
     */
    private void loadPhoto(String id){
        Photo.fetchPhoto(id, new GetCallback<Photo>() {
            @Override
            public void done(Photo object, ParseException e) {
                onPhotoLoaded(object,e);
            }

            void onPhotoLoaded(Photo object, ParseException e){
                if (e == null){
                    photo = object;
                    // The image download and the button update both need photo to be set, which is
                    // why they run only here, after a successful fetch.
                    loadImage(photo.getOriginalUrl());
                    updateButtons();
                }
            }
        });
    }

    /**
     * Glide decodes the URL into a Bitmap and hands it to the subsampling view, which handles
     * zooming. The progress bar hides even when the bitmap is null. Exceptions thrown while
     * building the request are ignored.
     */
    private void loadImage(String url){
        try {
            Glide.with(this)
            .load(url)
            .asBitmap()
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        previewImage.setImage(ImageSource.bitmap(resource));
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex){}
    }

    /**
     * Sets visibility only for photos the current user owns; for anyone else both buttons keep
     * whatever visibility they already had. Example: an owned profile photo that is not liked and
     * not main shows both buttons. If it is the main photo, delete is hidden. An owned liked photo
     * hides both.
     */
    private void updateButtons(){
        if (photo.isOwnedByMe()) {
            if (photo.isProfilePhoto() && !photo.isLikedByMe()) {
                setProfileLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                if (photo.isMain()){
                    deleteLayout.setVisibility(View.GONE);
                }
            } else {
                setProfileLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
            }
            // Runs after the branch above and can only hide delete, never show it.
            if (viewType == TYPE_NORMAL && photo.isLikedByMe()){
                deleteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_viewer_close_relative_layout) {
            finish();
        } else if (v.getId() == R.id.content_viewer_delete_relative_layout){
            showDeleteDialog();
        } else if(v.getId() == R.id.content_viewer_set_as_profile_relative_layout){
            showSetProfileDialog();
        }
    }

    /**
     * Confirming sets the current user's profilePhoto to this photo and saves in the background.
     * The buttons are refreshed at once, and again if the save fails.
     */
    private void showSetProfileDialog(){
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_info_black_24dp)
        .setTitle(R.string.are_you_sure)
        .setMessage(R.string.are_you_sure_you_want_to_change_your_profile_photo)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                User.getCurrentUser().setProfilePhoto(photo);
                User.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null){
                            // After a successful save, the user object is reloaded from the
                            // server.
                            User.getCurrentUser().fetchInBackground();
                        } else {
                            // A failed save drops the local change and shows the buttons again.
                            User.getCurrentUser().revert("profilePhoto");
                            updateButtons();
                        }
                    }
                });
                // Runs right after the save starts and before its callback, so the screen reflects
                // the tap without waiting for the network.
                updateButtons();
            }
        })
        .setNegativeButton(android.R.string.no, null).show();
    }
    
    /**
     * Confirming deletes the Photo on the server, with the progress bar showing during the
     * request.
     */
    private void showDeleteDialog(){
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_delete)
        .setTitle(R.string.are_you_sure)
        .setMessage(R.string.delete_confirmation)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                photo.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Hidden whatever the outcome; on failure the viewer simply stays open
                        // with the photo.
                        progressBar.setVisibility(View.INVISIBLE);
                        if (e == null){
                            // RESULT_OK tells the caller, which started this activity with request
                            // code 1000, that the photo is gone.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Post path: fetches the Post, then its photo pointer if not yet loaded, then the image. The
     * photo field and the buttons are not touched here.
     */
    private void loadPost(String id){
        Application.logMessage(id);

        Post.fetchPost(id, new GetCallback<Post>() {
            @Override
            public void done(Post object, ParseException e) {
                onPostLoaded(object,e);
            }

            void onPostLoaded(Post object, ParseException e){
                if (e == null){
                    // fetchIfNeededInBackground goes to the server only when the Photo it points
                    // to has no data yet.
                    object.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null){
                                Photo photo = (Photo) object;
                                loadImage(photo.getOriginalUrl());
                            }
                        }
                    });
                }
            }
        });
    }
}
