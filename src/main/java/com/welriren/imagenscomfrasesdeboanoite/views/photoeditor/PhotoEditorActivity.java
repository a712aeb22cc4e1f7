/*
 * Holds the last picked image as a decoded bitmap and shows it in the preview. Saving draws the
 * trimmed phrase onto a mutable copy, writes that copy as a JPEG with a time-stamped name into the
 * app's external pictures directory, and then shows it. The picked bitmap itself is never drawn
 * on, so saving again with another phrase starts from the clean image. Picking goes through
 * ImagePicker, whose results arrive via onActivityResult.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Puts a phrase on a picked image: the text is written across the bottom of the image and the
 * result is saved to the pictures folder.
 */
public class PhotoEditorActivity extends BaseActivity {

    private ImagePicker imagePicker;
    private ImageView previewView;
    private EditText phraseEditText;
    /**
     * Null until a pick decodes; decodeFile also yields null for a file it cannot decode, and save
     * then treats that as no image.
     */
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);

        previewView = (ImageView) findViewById(R.id.activity_photo_editor_preview_image_view);
        phraseEditText = (EditText) findViewById(R.id.activity_photo_editor_phrase_edit_text);
        imagePicker = new ImagePicker(this);
        imagePicker.setListener(new ImagePicker.ImagePickerListener() {
            @Override
            public void onImagePicked(String filePath) {
                image = BitmapFactory.decodeFile(filePath);
                previewView.setImageBitmap(image);
            }

            @Override
            public void onImagesPicked(ArrayList<String> filePaths) {
            }
        });
        findViewById(R.id.activity_photo_editor_pick_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.pickImage(true);
            }
        });
        findViewById(R.id.activity_photo_editor_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String phrase = phraseEditText.getText().toString().trim();
        // Both an image and a non-blank phrase are needed; a phrase of only spaces trims to empty
        // and is refused.
        if (image == null || phrase.isEmpty()) {
            Toast.makeText(this, R.string.photo_editor_pick_and_write, Toast.LENGTH_SHORT).show();
            return;
        }
        // copy gives a new mutable ARGB_8888 bitmap, since a Canvas needs a mutable bitmap and the
        // picked image must stay as it is.
        Bitmap edited = image.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        // Text size scales with the image width: a 700 px wide image gets 50 px text.
        paint.setTextSize(edited.getWidth() / 14f);
        paint.setTextAlign(Paint.Align.CENTER);
        // With centre alignment, x is the middle of the image and the baseline sits one text
        // height above the bottom; for a 700×1000 image that is x 350, y 950.
        new Canvas(edited).drawText(phrase, edited.getWidth() / 2f, edited.getHeight() - paint.getTextSize(), paint);
        try {
            File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            // The millisecond stamp keeps one save from overwriting another.
            File file = new File(folder, "phrase_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                edited.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            previewView.setImageBitmap(edited);
            Toast.makeText(this, R.string.successfully_downloaded, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_downloading_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the picker after the base class has seen it.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }
}
