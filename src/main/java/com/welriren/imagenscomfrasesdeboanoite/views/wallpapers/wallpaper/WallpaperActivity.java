/*
 * Shows one wallpaper's details, lets a logged-in user like or unlike it, and lets the user
 * download, crop and set it as the device wallpaper. The wallpaper reaches onCreate either through
 * the static currentWallpaper, set by startWithWallpaper, or through a fetch by id, and every
 * binding and action method then reads it from that field. The like button's tag, "like" or
 * "dislike", carries the like state between bindLikeState and toggleLike. Setting the wallpaper
 * runs as a chain: permission request, download, crop screen, then onActivityResult applying the
 * crop. A Facebook native ad is requested on create; on its error a native ad from the ad host is
 * tried, then a banner.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.wallpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.AdHost;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.models.Wallpaper;
import com.renriza.customads.model.AdModel;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class WallpaperActivity extends BaseActivity implements AdListener {

    private CoordinatorLayout coordinatorLayout;

    /**
     * Static, so it is shared by every instance and outlives the gap between startWithWallpaper
     * and onCreate. It stays null until one of them sets it, and bindWallpaper, bindLikeState,
     * toggleLike and the set-as-wallpaper steps all read it without a null check.
     */
    private static Wallpaper currentWallpaper;
    private PermissionHelper permissionHelper;
    private FloatingActionButton fab;
    private RelativeLayout setAsWallpaperLayout;
    private RelativeLayout contentContainer;

    private ProgressBar previewProgressBar;

    private ImageView previewImageView;

    private CollapsingToolbarLayout collapsingToolbar;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView licenseTextView;
    private TextView authorNameTextView;
    private TextView authorUrlTextView;

    private CircleImageView authorImageView;

    private TextView likesCountTextView;
    private TextView viewsCountTextView;
    private TextView downloadsCountTextView;

    /**
     * Shown while the original photo downloads for set-as-wallpaper, and dismissed in onDownloaded
     * whatever the outcome.
     */
    private ProgressDialog progressDialog;

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private TextView nativeAdTitleTextView;
    private TextView nativeAdBodyTextView;
    private TextView nativeAdCtaTextView;
    private ImageView nativeAdIconImageView;
    private RelativeLayout adChoicesContainer;
    /**
     * Null until the first onAdLoaded, which creates it and adds it to adChoicesContainer a single
     * time.
     */
    private AdChoicesView adChoicesView;

    @Override
    protected boolean hasBanner() {
        // No banner by default on this screen; showBanner is called only when neither native ad
        // source yields an ad.
        return false;
    }

    /**
     * Opens the screen for a wallpaper known only by id: the "by" value "id" makes onCreate fetch
     * it. A non-null controller extra also makes onCreate show an interstitial.
     */
    public static void startById(BaseActivity activity, String controller, String wallpaperId) {
        Intent intent = new Intent(activity, WallpaperActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("controller", controller);
        bundle.putString("wallpaperId", wallpaperId);
        bundle.putString("by", "id");

        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * Passes the loaded object through the static field instead of the intent. It is stored before
     * startActivity so onCreate finds it. The id still goes into the extras so onCreate can fetch
     * by id when the field is null.
     */
    public static void startWithWallpaper(BaseActivity activity, Wallpaper wallpaper) {

        Intent intent = new Intent(activity, WallpaperActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("wallpaperId", wallpaper.getObjectId());
        bundle.putString("by", "wallpaper");

        intent.putExtras(bundle);

        setCurrentWallpaper(wallpaper);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        permissionHelper = new PermissionHelper(this);

        // Display back arrow, and go back on click
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Cleared here; bindWallpaper sets the wallpaper's title once it is known.
        setTitle("");

        // Configure progress dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        }
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Initialize all views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        previewProgressBar = (ProgressBar) findViewById(R.id.preview_progress_bar);
        contentContainer = (RelativeLayout) findViewById(R.id.content_wallpaper_container_relative_layout);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        previewImageView = (ImageView) findViewById(R.id.wallpaper_preview_image_view);

        titleTextView = (TextView) findViewById(R.id.content_wallpaper_title_text_view);
        descriptionTextView = (TextView) findViewById(R.id.content_wallpaper_description_text_view);
        licenseTextView = (TextView) findViewById(R.id.content_wallpaper_license_text_view);

        setAsWallpaperLayout = (RelativeLayout) findViewById(R.id.content_wallpaper_set_as_wallpaper_relative_layout);

        authorImageView = (CircleImageView) findViewById(R.id.content_wallpaper_author_preview_image_view);
        authorNameTextView = (TextView) findViewById(R.id.content_wallpaper_author_display_name_text_view);
        authorUrlTextView = (TextView) findViewById(R.id.content_wallpaper_author_url_text_view);

        likesCountTextView = (TextView) findViewById(R.id.content_wallpaper_likes_count_text_view);
        viewsCountTextView = (TextView) findViewById(R.id.content_wallpaper_views_count_text_view);
        downloadsCountTextView = (TextView) findViewById(R.id.content_wallpaper_downloads_count_text_view);

        nativeAdContainer = (LinearLayout) findViewById(R.id.content_wallpaper_native_ad_container);
        nativeAdIconImageView = (ImageView) findViewById(R.id.content_wallpaper_native_ad_icon);
        nativeAdBodyTextView = (TextView) findViewById(R.id.content_wallpaper_native_ad_body);
        nativeAdTitleTextView = (TextView) findViewById(R.id.content_wallpaper_native_ad_title);
        nativeAdCtaTextView = (TextView) findViewById(R.id.content_wallpaper_native_ad_call_to_action);
        adChoicesContainer = (RelativeLayout) findViewById(R.id.content_wallpaper_native_ad_ad_choices_container);

        // Alpha 0 makes the title invisible while the toolbar is expanded, so it shows only in the
        // collapsed bar.
        collapsingToolbar.setExpandedTitleColor(Color.argb(0, 0, 0, 0));

        // Bind directly when the wallpaper object was handed over and is still held (a process
        // restarted in the background has lost it), otherwise fetch it by id
        if (getIntent().getExtras().getString("by").equals("wallpaper") && currentWallpaper != null) {
            contentContainer.setVisibility(View.VISIBLE);
            previewProgressBar.setVisibility(View.INVISIBLE);

            // Like state is looked up only for a logged-in user; otherwise the fab tag stays unset
            // and a tap opens the login.
            if (User.isLoggedIn()) {
                bindLikeState();
            }

            bindWallpaper();
        } else {
            // The callback type is raw, so the untyped done(Object, Throwable) casts and forwards
            // to the typed done, which hands the result on to onLoaded.
            Wallpaper.fetchById(getIntent().getExtras().getString("wallpaperId"), new GetCallback() {
                @Override
                public void done(Object o, Throwable throwable) {
                    done((ParseObject) o, (ParseException) throwable);
                }

                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    onLoaded((Wallpaper) parseObject, e);
                }

                public void onLoaded(Wallpaper wallpaper, ParseException e) {
                    // On failure the content stays hidden, the progress bar keeps spinning and
                    // currentWallpaper keeps its earlier value.
                    if (e == null) {
                        contentContainer.setVisibility(View.VISIBLE);
                        previewProgressBar.setVisibility(View.INVISIBLE);
                        // Stored before the bind calls, because bindLikeState and bindWallpaper
                        // read the static field, not this parameter.
                        currentWallpaper = wallpaper;

                        if (User.isLoggedIn()) {
                            bindLikeState();
                        }

                        bindWallpaper();
                    }
                }
            });
        }

        // Handle like button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // They're logged in
                if (User.isLoggedIn()) {
                    toggleLike();
                } else { // Werden nicht angemeldet
                    // Go to login view
                    openLogin();
                }
            }
        });

        setAsWallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before requestPermission is called below; the dialog, download and
                // crop steps all run from this callback.
                permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // Disabled while the download runs so repeated taps cannot start a second
                        // download, and re-enabled in onDownloaded whether or not it succeeded.
                        setAsWallpaperLayout.setClickable(false);
                        progressDialog.setProgress(0);
                        progressDialog.show();

                        // Downloads the original photo, not the preview URL shown in the header
                        // image.
                        new ImageDownloader(getActivity(), currentWallpaper.getPhoto().getOriginalUrl(), new ImageDownloader.DownloadCallback() {
                            @Override
                            public void onDownloaded(File file, ParseException e) {
                                setAsWallpaperLayout.setClickable(true);

                                if (e == null) {
                                    // The downloaded file goes to the crop screen, whose result
                                    // returns through onActivityResult.
                                    CropImage.activity(Uri.fromFile(file))
                                            .a(Color.BLACK)
                                            .b(800, 800)
                                            .a(2, 3)
                                            .b(true)
                                            .c(false)
                                            .a(true)
                                            .a(getActivity());
                                }

                                // Dismissed after success and failure alike; after a failure
                                // nothing else follows.
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
                permissionHelper.requestPermission();

                // Tracked on every tap, whatever the later download or crop outcome.
                Application.getInstance().trackEvent("Wallpaper", "SetWallpaper");
            }
        });

        // Only startById puts a controller extra, so opening from the grid through
        // startWithWallpaper shows no interstitial here.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("controller") != null) {
            getBannerAds().showInterstitial();
        }

        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        // This activity is the listener, so the result arrives in onAdLoaded or in onError.
        nativeAd.loadAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so permissionHelper, which made the request, receives the result as well.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requests with code 203 are handled; any other result goes only to the superclass
        // call above.
        if(requestCode == 203) {
            // Read before the result code is checked, since both the success and the error branch
            // use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.a();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If this throws an IOException, the snackbar, the interstitial and
                            // recordDownload below are all skipped.
                            ImageLoader.setAsWallpaper(getActivity(), resultUri);

                            Snackbar snackbar = showSnackbarResource(coordinatorLayout, R.string.successfully_installed, true);

                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                }
                            });

                            getBannerAds().showInterstitial();

                            // A download is counted only after the wallpaper was set without an
                            // IOException.
                            currentWallpaper.recordDownload(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Runs right after the Runnable is posted, based on the crop result code alone.
                Application.getInstance().trackEventWithLabel("Wallpaper", "SetWallpaper", "Success");
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.b();
                if(error != null) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the views from currentWallpaper, which must be set. Title, author name and owner
     * profile show only when present, with author and profile also non-empty. Counts use US
     * grouping, so 12345 becomes "12,345". The photo preview then loads, and a view is recorded.
     */
    private void bindWallpaper() {
        if (currentWallpaper.getTitle() != null) {
            setTitle(currentWallpaper.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(currentWallpaper.getTitle());
        }

        if (currentWallpaper.getAuthorName() != null && currentWallpaper.getAuthorName().length() > 0) {
            authorNameTextView.setText(currentWallpaper.getAuthorName());
            authorNameTextView.setVisibility(View.VISIBLE);
        }

        if (currentWallpaper.getOwnerProfile() != null && currentWallpaper.getOwnerProfile().length() > 0) {
            authorUrlTextView.setText(currentWallpaper.getOwnerProfile());
            authorUrlTextView.setVisibility(View.VISIBLE);
        }

        likesCountTextView.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(currentWallpaper.getLikesCount())));
        viewsCountTextView.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(currentWallpaper.getViewsCount())));
        downloadsCountTextView.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(currentWallpaper.getDownloadsCount())));

        // The photo object is fetched before its preview URL is read; on an error the preview
        // image stays empty.
        currentWallpaper.getPhoto().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    Photo photo = (Photo) object;
                    try {
                        Glide.with(getActivity()).load(photo.getPreviewUrl()).into(previewImageView);
                    } catch (Exception e1) {

                    }

                    Application.logMessage(currentWallpaper.getObjectId());
                }
            }
        });

        // Runs on each bind, without waiting for the photo fetch above to finish.
        currentWallpaper.recordView(null);
    }

    private void bindLikeState() {
        // The fab tag records the like state. Until this callback succeeds the tag is unset, so
        // a tap binds the state instead of toggling it.
        User.getCurrentUser().hasLikedWallpaper(currentWallpaper, new FollowStatusCallback() {
            @Override
            public void done(boolean isLiked, ParseException e) {
                // On an error the tag keeps its earlier value, so an unset tag still routes the
                // next tap back to this method.
                if (e == null) {
                    if (isLiked) {
                        fab.setTag("like");
                        fab.setImageResource(R.drawable.ic_favorite_white_24dp);
                    } else {
                        fab.setTag("dislike");
                        fab.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    }
                }
            }
        });
    }

    /**
     * The icon switches at once, before the server call; the tag, which decides what the next tap
     * does, changes only in the success callback.
     */
    private void toggleLike() {
        // "like" means the wallpaper is currently liked, so this tap unlikes it.
        if ("like".equals(fab.getTag())) {
            fab.setImageResource(R.drawable.ic_favorite_border_white_24dp);

            User.getCurrentUser().unlikeWallpaper(currentWallpaper, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        fab.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                        fab.setTag("dislike");

                        Application.getInstance().trackEvent("Wallpaper", "Dislike");
                    }
                }
            });
        } else if ("dislike".equals(fab.getTag())) {
            fab.setImageResource(R.drawable.ic_favorite_white_24dp);

            User.getCurrentUser().likeWallpaper(currentWallpaper, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        fab.setImageResource(R.drawable.ic_favorite_white_24dp);
                        fab.setTag("like");

                        Application.getInstance().trackEvent("Wallpaper", "Like");
                    }
                }
            });
        } else {
            // Logged in since the screen opened: the like state is bound first
            bindLikeState();
        }
    }

    /**
     * The Facebook ad failed: asks the base activity's ad host for another native ad and shows it
     * in the same container. If none is available, the container is hidden and the banner shown
     * instead.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        getBannerAds().requestNativeAd(new AdHost.AdCallback() {
            @Override
            public void onAdAvailable(final AdModel adModel) {
                nativeAdContainer.setVisibility(View.VISIBLE);

                try {
                    Glide.with(getActivity()).load(adModel.getLogoUrl()).into(nativeAdIconImageView);
                } catch (Exception e) {
                }

                nativeAdTitleTextView.setText(adModel.getTitle());
                nativeAdBodyTextView.setText(adModel.getDescription());
                nativeAdCtaTextView.setText(adModel.getCtaText());
                nativeAdContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the ad through its model when the container is tapped.
                        adModel.openAd(getActivity());
                    }
                });
            }

            @Override
            public void onAdUnavailable() {
                nativeAdContainer.setVisibility(View.GONE);
                showBanner();
            }
        });
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Fills the shared native ad container with the Facebook ad's icon, title, body and call
        // to action.
        nativeAdContainer.setVisibility(View.VISIBLE);

        try {
            Glide.with(this).load(nativeAd.getAdIcon().getUrl()).into(nativeAdIconImageView);
        } catch (Exception e) {
        }

        nativeAdTitleTextView.setText(nativeAd.getAdTitle());
        nativeAdBodyTextView.setText(nativeAd.getAdBody());
        nativeAdCtaTextView.setText(nativeAd.getAdCallToAction());

        // Created only once, so a later load does not add a second AdChoicesView to the container.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
        }

        // Hands the whole container to the ad object, which then takes taps on it.
        nativeAd.registerViewForInteraction(nativeAdContainer);
    }

    /**
     * Required by AdListener; this screen needs nothing on a click.
     */
    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Called by startWithWallpaper before the activity starts; because the field is static, the
     * value replaces the one every instance sees.
     */
    public static void setCurrentWallpaper(Wallpaper wallpaper) {
        currentWallpaper = wallpaper;
    }
}
