/*
 * Loads a set of keyed image URLs and reports once, either with every bitmap gathered in an
 * ImageCache or with the first download error. The constructor starts a load for each entry, and
 * results arrive in the synchronized storeImage or fail. Those two methods share the finished
 * flag, so at most one onComplete call is made and later results are dropped. A null URL counts as
 * loaded with a null bitmap, so if every URL is null the listener runs before the constructor
 * returns. An empty map never reaches the size check, so its listener is never called.
 */
package com.renriza.customads.imageloader;

import android.graphics.Bitmap;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.ErrorInfo;
import com.renriza.customads.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MultiImageLoader {

    private HashMap<String, String> urls = new HashMap<>();
    private ImageCache cache = new ImageCache();
    private LoadListener listener;
    private boolean finished = false;

    public MultiImageLoader(HashMap<String, String> urls, LoadListener listener) {
        this.urls = urls;
        this.listener = listener;
        for (final Map.Entry<String, String> url : this.urls.entrySet()) {
            loadImage(url.getKey(), url.getValue());
        }
    }

    private void loadImage(final String key, String url) {
        if (url == null) {
            storeImage(key, null);
        } else {
            new ImageLoader(AdsSdk.getApplication(), url, new ImageLoader.ImageCallback() {
                @Override
                public void onImageResult(Bitmap bitmap, Exception error) {
                    if (error == null) {
                        storeImage(key, bitmap);
                    } else {
                        fail(error);
                    }
                }
            });
        }
    }

    /**
     * Completion is detected by count: the cache holds one entry per map key, so with three keys
     * the third stored image makes size 3 equal urls.size() and triggers delivery.
     */
    private synchronized void storeImage(String key, Bitmap image) {
        if (!finished) {
            cache.put(key, image);
            if (cache.size() == urls.size()) {
                finished = true;
                deliver();
            }
        }
    }

    private synchronized void deliver() {
        listener.onComplete(cache, null);
    }

    private synchronized void fail(Exception error) {
        if (!finished) {
            finished = true;
            String message = "MultiImageLoader error";
            try {
                // getMessage can return null, which then replaces the default text in the
                // ErrorInfo.
                message = error.getMessage();
            } catch (Exception ex) { }
            listener.onComplete(null, new ErrorInfo("MultiImageLoader", "download", message));
        }
    }

    public class ImageCache {

        private HashMap<String, Bitmap> bitmaps = new HashMap<>();

        public Bitmap get(String key) {
            return bitmaps.get(key);
        }

        public void put(String key, Bitmap bitmap) {
            bitmaps.put(key, bitmap);
        }

        public int size() {
            return bitmaps.size();
        }

    }

    public interface LoadListener {
        void onComplete(ImageCache images, ErrorInfo error);
    }


}
