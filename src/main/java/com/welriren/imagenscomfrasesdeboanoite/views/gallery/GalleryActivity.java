/*
 * Shows the signed-in user's photos in a four-column grid, loads further pages as the grid
 * scrolls, and lets the user add a new photo. An upload runs as a chain of callbacks: the FAB asks
 * for a permission, a grant opens the image picker, a picked path goes to an image resizer that
 * produces an original and a thumbnail, and a Photo built from both is saved before the grid is
 * reloaded. `loadPhotos` fetches page 0 and replaces the adapter's contents, while the scroll
 * listener fetches later pages and appends them. Permission and activity results must be forwarded
 * to the helpers, because that is the only way their callbacks fire.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScrollHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImagePicker;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ComposedImage;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ImageResizer;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.ViewerActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PhotoGridAdapter adapter;
    private TextView welcomeView;
    private ProgressBar progressBar;
    private FloatingActionButton fab;

    /**
     * Runs the permission request behind the upload button; its callback, `uploadResultListener`,
     * is reached only through the forwarding in `onRequestPermissionsResult`.
     */
    private PermissionHelper uploadLauncher;
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // `setSupportActionBar` was just called, so the action bar returned here is expected to be
        // present.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves exactly like the system back button.
                onBackPressed();
            }
        });

        // Init the permission helper
        uploadLauncher = new PermissionHelper(this);

        // Init the image helper
        imagePicker = new ImagePicker(this);

        // Find views
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        recyclerView = findViewById(R.id.content_gallery_container_recycler_view);
        fab = findViewById(R.id.fab);
        welcomeView = findViewById(R.id.content_gallery_welcome_text_view);
        progressBar = findViewById(R.id.content_gallery_progress_bar);

        // Configure FAB
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadLauncher.requestPermission();
            }
        });

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring on each data change.
        recyclerView.setHasFixedSize(true);

        int columns = 4;
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter creates the endless-scroll helper on this same RecyclerView; the scroll
        // listener registered below is what the helper calls when more items are needed.
        adapter = new PhotoGridAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnPhotoClickListener(photoClickListener);
        adapter.addScrollListener(scrollListener);

        // Configure the listener for image uploadLauncher
        uploadLauncher.setCallback(uploadResultListener);

        // Configure the image picker to work on our behalf
        imagePicker.setListener(imagePickerListener);

        // The first load replaces the grid with page 0, or closes this screen and opens login when
        // no user is signed in.
        loadPhotos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the permission helper never learns the outcome and
        // `uploadResultListener` is never called.
        uploadLauncher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the picker can deliver a chosen path to `imagePickerListener`.
        imagePicker.onActivityResult(requestCode, resultCode, data);

        // Separately from the picker, a successful result for request code 1000 reloads the grid
        // from page 0.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadPhotos();
        }
    }

    /**
     * Compresses the picked file in the background and then saves it as a Photo; control returns
     * at once, and every outcome arrives in the nested callbacks.
     */
    private void uploadPhoto (String path) {
        ImageResizer resizer = new ImageResizer(this, path);
        resizer.setListener(new ImageResizer.ImageCompressionListener() {
            @Override
            public void onCompressed(ComposedImage original, ComposedImage thumbnail, ParseException e) {
                // Exit in case of errors
                if (e != null) {
                    // A resize error is only shown as a toast; nothing is uploaded and the spinner
                    // is not touched.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Upload image to server
                progressBar.setVisibility(View.VISIBLE);
                // The spinner shown above is hidden either by `loadPhotos`' callback after a
                // successful save or by the failure branch below.
                Photo photo = new Photo();
                photo.initProfilePhoto(original, thumbnail);
                photo.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // Reloading page 0 replaces the whole list and resets pagination, so
                            // the new photo appears without appending by hand; the current user is
                            // refreshed in the background as well.
                            loadPhotos();
                            User.getCurrentUser().fetchInBackground();

                            Application.getInstance().trackEventWithLabel("Gallery", "Upload", "Success");
                        } else {
                            // A failed save ends the spinner; the grid stays without the photo.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

        resizer.start();
    }

    /**
     * When the fetch fails, only the spinner is hidden and the grid keeps its previous contents.
     * The welcome text is hidden first so that it does not linger once photos exist; it is shown
     * again only for an empty successful result.
     */
    private void loadPhotos () {
        if (User.isLoggedIn()) {
            // Load photos from server
            progressBar.setVisibility(View.VISIBLE);
            welcomeView.setVisibility(View.INVISIBLE);
            User.getCurrentUser().findProfilePhotos(0, new FindCallback<Photo>() {
                @Override
                public void done(List<Photo> photos, ParseException e) {
                    progressBar.setVisibility(View.INVISIBLE);

                    // Update the adapter if no error is found
                    if (e == null) {
                        adapter.setPhotos(photos);

                        // Show welcome message if no photos detected
                        if (photos.size() < 1) {
                            welcomeView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            // The activity finishes before login opens, so returning from login does not land back
            // on this screen.
            finish();
            openLogin();
        }
    }

    /** Listeners */
    private PhotoGridAdapter.PhotoClickListener photoClickListener = new PhotoGridAdapter.PhotoClickListener() {
        @Override
        public void onPhotoClick(Photo photo) {
            // Open the photo viewer
            ViewerActivity.startNormalViewer(getActivity(), photo.getObjectId());

            // Track event
            Application.getInstance().trackEventWithLabel("Gallery", "Photo", "View");
        }
    };

    /** Pagination */
    private EndlessScrollHelper.EndlessScrollListener scrollListener = new EndlessScrollHelper.EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // The scroll helper's current page is passed unchanged as the page index to fetch,
            // while the initial load always asks for page 0.
            int nextPage = adapter.getScrollHelper().getCurrentPage();
            User.getCurrentUser().findProfilePhotos(nextPage, new FindCallback<Photo>() {
                @Override
                public void done(List<Photo> photos, ParseException e) {
                    // Append the loaded photos to the list if no error is found
                    if (e == null) {
                        // `appendPhotos` is what marks the scroll helper as loaded, and it is
                        // reached only for a non-empty page fetched without error.
                        if (photos.size() > 0) {
                            adapter.appendPhotos(photos);
                        }
                    }
                }
            });
        }
    };

    /** Listener for image upload permission result */
    private PermissionHelper.PermissionCallback uploadResultListener = new PermissionHelper.PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            // A denied permission does nothing, so no picker opens and no event is tracked.
            if (granted) {
                // With the permission granted the picker opens; the picker listener below is what
                // receives a picked path.
                imagePicker.pickImage(true);

                // Track event
                Application.getInstance().trackEvent("Gallery", "Upload");
            }
        }
    };

    private ImagePicker.ImagePickerListener imagePickerListener = new ImagePicker.ImagePickerListener() {
        @Override
        public void onImagePicked(String filePath) {
            // A single picked path starts the resize-and-upload chain.
            uploadPhoto(filePath);
        }

        @Override
        public void onImagesPicked(ArrayList<String> filePaths) {

        }
    };
}
