/*
 * Each constructor starts the work at once on a new thread. The whole response is read into
 * memory, then either written to a new file (when a DownloadCallback was given) or decoded to a
 * bitmap. The outcome is posted through a main-looper Handler, and any exception on the way
 * becomes a ParseException with code CONNECTION_FAILED. The three public constructors each pass
 * exactly one callback to the private one, which picks its branch by the callback that is
 * non-null.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image on a background thread and hands it to its callback on the main thread: as
 * a file in the pictures folder, as a bitmap, or as a bitmap with a small copy of it. A failed
 * download gives a null file with an error, or null bitmaps (SingleBitmapCallback hears nothing).
 */
public class ImageDownloader {

    /**
     * Longest side, in pixels, of the small copy given to BitmapCallback.
     */
    private static final int SMALL_SIZE = 256;

    public interface DownloadCallback {
        void onDownloaded(File file, ParseException e);
    }

    public interface BitmapCallback {
        void onBitmapsLoaded(Bitmap bitmap, Bitmap smallBitmap);
    }

    /** Hears only a loaded bitmap; a failed download tells it nothing. */
    public interface SingleBitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public ImageDownloader(Context context, String url, DownloadCallback callback) {
        this(context, url, callback, null, null);
    }

    public ImageDownloader(Context context, String url, BitmapCallback callback) {
        this(context, url, null, callback, null);
    }

    public ImageDownloader(Context context, String url, SingleBitmapCallback callback) {
        this(context, url, null, null, callback);
    }

    private ImageDownloader(final Context context, final String url, final DownloadCallback downloadCallback,
                            final BitmapCallback bitmapCallback, final SingleBitmapCallback singleBitmapCallback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Bitmap bitmap = null;
                ParseException error = null;
                try {
                    byte[] data = download(url);
                    // The file branch never decodes and the bitmap branches never write a file.
                    // BitmapFactory returns null for bytes it cannot decode instead of throwing,
                    // so in that case a bitmap callback gets null with no error.
                    if (downloadCallback != null)
                        file = save(context, data);
                    else
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of failing.
                    error = new ParseException(ParseException.CONNECTION_FAILED, String.valueOf(e.getMessage()));
                }
                // Copied into final locals so that the runnable posted to the main thread can read
                // them.
                final File resultFile = file;
                final Bitmap resultBitmap = bitmap;
                final ParseException resultError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The checks follow the same priority as the constructor's branch. A null
                        // bitmap skips SingleBitmapCallback entirely, and BitmapCallback gets null
                        // for both bitmaps.
                        if (downloadCallback != null)
                            downloadCallback.onDownloaded(resultFile, resultError);
                        else if (bitmapCallback != null)
                            bitmapCallback.onBitmapsLoaded(resultBitmap, resultBitmap == null ? null : scale(resultBitmap, SMALL_SIZE));
                        else if (resultBitmap != null)
                            singleBitmapCallback.onBitmapLoaded(resultBitmap);
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of stream, and it would also end on a 0
            // result.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static File save(Context context, byte[] data) throws Exception {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // The name comes from the current milliseconds. The .jpg extension is fixed, and the bytes
        // are stored as downloaded, not re-encoded.
        File file = new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static Bitmap scale(Bitmap bitmap, int maxSize) {
        // The ratio is capped at 1, so images are only ever shrunk. A 1024x768 image gets ratio
        // 0.25 and becomes 256x192, while a 200x100 image keeps its size. Math.max keeps each side
        // at least 1 pixel: 5000x5 gives ratio 0.0512, and 5 * 0.0512 = 0.256 would round to 0.
        float ratio = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
