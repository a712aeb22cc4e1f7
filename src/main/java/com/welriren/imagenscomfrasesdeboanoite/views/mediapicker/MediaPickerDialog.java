/*
 * Offers an options list where item 0 takes a photo, item 1 picks a gallery photo and any other
 * item picks a video, launching each intent from the host activity. Results and permission answers
 * therefore reach the host, which must forward them to onActivityResult and
 * onRequestPermissionsResult here. Each result becomes a local file handed to the matching
 * listener callback. A dismiss, a non-OK result or any failure calls onPickerCancelled.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lets the user take a photo, or pick a photo or a video from the gallery, and hands a local copy
 * of it to the listener. The host activity forwards its results and permission answers here.
 */
public class MediaPickerDialog extends DialogFragment {

    /**
     * Request codes for both the activity results and the camera permission. onActivityResult
     * ignores any other code, so results meant for other screens fall through.
     */
    private static final int REQUEST_CAMERA = 4001;
    private static final int REQUEST_PHOTO = 4002;
    private static final int REQUEST_VIDEO = 4003;

    private MediaPickerListener listener;
    /**
     * Set in onCreateDialog; takePhoto and onActivityResult use it, so they only work after the
     * dialog was created.
     */
    private Activity host;

    public interface MediaPickerListener {
        void onPhotoSelected(File sourceFile);

        void onFilesSelected(List<File> files);

        void onPhotoCaptured(File sourceFile);

        void onVideoSelected(File sourceFile);

        void onPickerCancelled();
    }

    public static MediaPickerDialog newInstance() {
        return new MediaPickerDialog();
    }

    public void setListener(MediaPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts a support FragmentManager and shows through the framework manager it returns.
     */
    public void show(FragmentManager manager, String tag) {
        show(manager.getFrameworkManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        host = getActivity();
        return new AlertDialog.Builder(host)
                .setItems(R.array.media_picker_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            takePhoto();
                        else
                            host.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(which == 1 ? "image/*" : "video/*"), which == 1 ? REQUEST_PHOTO : REQUEST_VIDEO);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onPickerCancelled();
    }

    /**
     * Without the permission it asks under REQUEST_CAMERA, and onRequestPermissionsResult calls
     * back here once it is granted. A denial does nothing and does not call onPickerCancelled.
     */
    private void takePhoto() {
        if (host.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            host.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        else
            host.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            takePhoto();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PHOTO && requestCode != REQUEST_VIDEO))
            return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPickerCancelled();
            return;
        }
        try {
            if (requestCode == REQUEST_CAMERA) {
                // The capture intent is given no output Uri, so only a small Bitmap comes back in
                // the "data" extra. It is saved at JPEG quality 95 under a nanoTime-based name so
                // repeat captures do not clash.
                File file = new File(host.getCacheDir(), "camera_" + System.nanoTime() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                listener.onPhotoCaptured(file);
            } else if (requestCode == REQUEST_PHOTO) {
                listener.onPhotoSelected(ImagePicker.copy(host, data.getData(), ".jpg"));
            } else {
                listener.onVideoSelected(ImagePicker.copy(host, data.getData(), ".mp4"));
            }
        } catch (Exception e) {
            // Any exception while reading the result or copying the file is logged and reported as
            // a cancel.
            e.printStackTrace();
            listener.onPickerCancelled();
        }
    }
}
