/*
 * Finishes inside onCreate without showing any screen, so the user cannot move or resize the crop
 * area as in the library's activity.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for Android-Image-Cropper's activity (not served): it cuts the largest centred area of
 * the asked aspect ratio out of the source image, saves it to the cache and returns its uri.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, bitmap.getWidth());
            int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, bitmap.getHeight());
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
            int height = Math.min(bitmap.getHeight(), width * aspectY / aspectX);
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
