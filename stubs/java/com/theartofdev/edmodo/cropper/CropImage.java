package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Android-Image-Cropper's CropImage (not served), under the obfuscated builder
 * names that the app calls. The cropper activity cuts the centre of the image to the asked
 * aspect ratio; its result comes back with request code 203.
 */
public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null)
            return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** The options: a(color) guidelines colour, b(w, h) minimum size, a(x, y) aspect ratio, b(fixed), c(multiTouch), a(autoZoom), a(activity) start. */
    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.putExtra(EXTRA_SOURCE, uri);
        }

        /**
         * Ignored, as are the minimum size, fixed ratio, multi-touch and auto-zoom; only the
         * aspect ratio reaches the activity, while the library applies each.
         */
        public ActivityBuilder a(int guidelinesColor) {
            return this;
        }

        public ActivityBuilder b(int minWidth, int minHeight) {
            return this;
        }

        public ActivityBuilder a(int aspectX, int aspectY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX).putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        public ActivityBuilder b(boolean fixAspectRatio) {
            return this;
        }

        public ActivityBuilder c(boolean multiTouch) {
            return this;
        }

        public ActivityBuilder a(boolean autoZoom) {
            return this;
        }

        public void a(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** a() is the cropped image's uri, b() the error. */
    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri a() {
            return uri;
        }

        public Exception b() {
            return error;
        }
    }
}
