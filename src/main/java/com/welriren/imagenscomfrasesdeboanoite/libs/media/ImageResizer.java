/*
 * Decodes the file at the path once, turns it upright if asked, then scales that one bitmap twice
 * with the same routine and encodes each result as a JPEG ParseFile with its final size. start()
 * does the work on a new thread and posts the outcome through a main-looper Handler, so the
 * listener is called on the main thread once per start(). On success both images are set and the
 * error is null; on failure both images are null and the error is set. The listener is read when
 * the result is posted, so set it before calling start().
 */
package com.welriren.imagenscomfrasesdeboanoite.libs.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;

/**
 * Makes an original (at most 1280 px) and a thumbnail (at most 320 px) JPEG of an image file on a
 * background thread; a camera photo is first turned upright by its EXIF orientation.
 */
public class ImageResizer {

    private static final int ORIGINAL_SIZE = 1280;
    private static final int THUMBNAIL_SIZE = 320;

    private final String path;
    private final boolean fromCamera;
    private ImageCompressionListener listener;

    public interface ImageCompressionListener {
        void onCompressed(ComposedImage original, ComposedImage thumbnail, ParseException e);
    }

    public ImageResizer(Context context, String path) {
        this(context, path, false);
    }

    public ImageResizer(Context context, String path, boolean fromCamera) {
        this.path = path;
        this.fromCamera = fromCamera;
    }

    public void setListener(ImageCompressionListener listener) {
        this.listener = listener;
    }

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ComposedImage original = null;
                ComposedImage thumbnail = null;
                ParseException error = null;
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // decodeFile returns null rather than throwing for a missing or undecodable
                    // file. Throwing here sends that case down the same error path.
                    if (bitmap == null)
                        throw new IllegalArgumentException("not an image: " + path);
                    if (fromCamera)
                        bitmap = upright(bitmap);
                    original = compose(bitmap, ORIGINAL_SIZE, "original.jpg");
                    thumbnail = compose(bitmap, THUMBNAIL_SIZE, "thumbnail.jpg");
                } catch (Exception e) {
                    // Each failure, including the one above, reaches the listener as a
                    // ParseException with OTHER_CAUSE. String.valueOf turns a null message into
                    // the text "null".
                    error = new ParseException(ParseException.OTHER_CAUSE, String.valueOf(e.getMessage()));
                }
                final ComposedImage resultOriginal = original;
                final ComposedImage resultThumbnail = thumbnail;
                final ParseException resultError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompressed(resultOriginal, resultThumbnail, resultError);
                    }
                });
            }
        }).start();
    }

    private Bitmap upright(Bitmap bitmap) throws Exception {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations are handled. Flipped or transposed EXIF values fall to 0
        // and leave the bitmap as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static ComposedImage compose(Bitmap bitmap, int maxSize, String name) {
        // The longer side is scaled to maxSize, the shorter one keeps the ratio, and an image is
        // never enlarged. A 4000x3000 image gives ratio 0.32 and 1280x960 for the original, and
        // 0.08 and 320x240 for the thumbnail; an 800x600 image keeps ratio 1.
        float ratio = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a very thin image valid. For a 5000x2 thumbnail the height is
        // 2*0.064 = 0.128, which rounds to 0 and is raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return new ComposedImage(new ParseFile(name, out.toByteArray()), scaled.getWidth(), scaled.getHeight());
    }
}
