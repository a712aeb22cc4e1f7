/*
 * Reads the first frame of a video file and the file's whole bytes on a new thread, wraps them as
 * ParseFiles sized by that frame, and posts the result to the listener on the main thread. An
 * optional horizontal progress dialog running from 0 to 100 is shown by start() and set to 90 when
 * the result arrives. The caller then advances it with setProgress() and closes it with
 * hideProgress(). On success both files are set; on failure both are null and the error is set.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Prepares a video for sending on a background thread: the video file itself and a JPEG of its
 * first frame, each with its size. The caller moves the progress on while it uploads them.
 */
public class VideoCompressor {

    private final File source;
    private final ProgressDialog progressDialog;
    private VideoCompressionListener listener;

    public interface VideoCompressionListener {
        void onCompressed(MediaFile photo, MediaFile video, ParseException e);
    }

    public VideoCompressor(Context context, File source, boolean showProgress) {
        this.source = source;
        // Without showProgress there is no dialog, and setProgress and hideProgress do nothing.
        this.progressDialog = showProgress ? new ProgressDialog(context) : null;
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
        }
    }

    public void setCompressionListener(VideoCompressionListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        if (progressDialog != null)
            progressDialog.setProgress(progress);
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void start() {
        // Showing the dialog touches the UI, so start() is called on the main thread.
        if (progressDialog != null)
            progressDialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaFile photo = null;
                MediaFile video = null;
                ParseException error = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source.getAbsolutePath());
                    // getFrameAtTime(0) gives a frame at or near the start. A null frame is turned
                    // into an exception so that it takes the error path.
                    Bitmap frame = retriever.getFrameAtTime(0);
                    if (frame == null)
                        throw new IllegalArgumentException("no frame in " + source);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    photo = new MediaFile(new ParseFile("frame.jpg", out.toByteArray()), frame.getWidth(), frame.getHeight());
                    // The video bytes are used as read, not re-encoded, and the video takes the
                    // frame's width and height as its own size.
                    video = new MediaFile(new ParseFile("video.mp4", Files.readAllBytes(source.toPath())), frame.getWidth(), frame.getHeight());
                    retriever.release();
                } catch (Exception e) {
                    error = new ParseException(ParseException.OTHER_CAUSE, String.valueOf(e.getMessage()));
                }
                final MediaFile resultPhoto = photo;
                final MediaFile resultVideo = video;
                final ParseException resultError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Setting 90 leaves the last tenth of the bar for the upload the caller
                        // runs after this.
                        setProgress(90);
                        listener.onCompressed(resultPhoto, resultVideo, resultError);
                    }
                });
            }
        }).start();
    }
}
