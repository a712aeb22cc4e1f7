/*
 * Downloads one image through Glide off the main thread and passes it to a callback. The
 * constructor starts the download at once: an AsyncTask fetches the bitmap in doInBackground and
 * hands it over in onPostExecute on the main thread. The callback gets either the bitmap with a
 * null error or a null bitmap with a generic exception, and a null callback gets nothing.
 */
package com.renriza.customads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

public class ImageLoader {

    private Context context;
    private String url;
    private ImageCallback callback;

    public ImageLoader(Context context, String url, ImageCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;

        startDownload();
    }

    private void startDownload() {
        new DownloadTask().execute();
    }

    private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }


        protected Bitmap downloadBitmap(Void... params) {

            Bitmap bitmap = null;

            try {
                // get() blocks until the 2048 by 2048 target is loaded; any exception is printed
                // and leaves the bitmap null.
                bitmap = Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(2048, 2048)
                        .get();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void deliverResult(Bitmap bitmap) {
            if (bitmap != null) {
                if (callback != null)
                    callback.onImageResult(bitmap, null);

            } else {
                if (callback != null)
                    callback.onImageResult(null, new Exception("ImageDownloader: Error downloading image"));
            }
        }
    }

    public interface ImageCallback {
        void onImageResult(Bitmap bitmap, Exception error);
    }
}
