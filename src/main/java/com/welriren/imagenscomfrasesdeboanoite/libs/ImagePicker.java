/*
 * pickImage sends a GET_CONTENT request for images under this class's request code. The host must
 * forward its onActivityResult calls here, where a matching RESULT_OK result is copied into the
 * cache and reported. Several picked items arrive as ClipData and go to onImagesPicked as a list.
 * A single item arrives as the intent's data and goes to onImagePicked.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick one or several images from the gallery and hands their local copies to the
 * listener; the host activity forwards its results to onActivityResult.
 */
public class ImagePicker {

    /**
     * Results with any other code are ignored, so this value has to differ from the host's own
     * request codes.
     */
    private static final int REQUEST_CODE = 2001;

    private final Activity activity;
    private ImagePickerListener listener;

    public interface ImagePickerListener {
        void onImagePicked(String filePath);

        void onImagesPicked(ArrayList<String> filePaths);
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public void pickImage(boolean single) {
        // With single false the picker may let the user choose several items; with true it is
        // asked for one.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no listener set, the picked items are not even copied.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || listener == null)
            return;
        try {
            // ClipData is checked first, so a result that carries both ClipData and data is
            // reported as a list, even when it holds one item.
            if (data.getClipData() != null) {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    paths.add(copy(activity, data.getClipData().getItemAt(i).getUri(), ".jpg").getAbsolutePath());
                listener.onImagesPicked(paths);
            } else if (data.getData() != null) {
                listener.onImagePicked(copy(activity, data.getData(), ".jpg").getAbsolutePath());
            }
        } catch (Exception e) {
            // A failed copy ends the whole pick: the listener hears nothing, the error goes only
            // to the stack trace, and items copied before the failure stay in the cache.
            e.printStackTrace();
        }
    }

    /** Copies a picked item into the app's cache, where the resizers and uploads read it. */
    public static File copy(Context context, Uri uri, String extension) throws Exception {
        File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return file;
    }
}
