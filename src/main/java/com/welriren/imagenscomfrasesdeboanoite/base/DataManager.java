package com.welriren.imagenscomfrasesdeboanoite.base;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * The images the app keeps in its pictures folder (downloads, edited photos). Once storage may
 * be used, sync hands them to the media scanner so that the gallery lists them.
 */
public class DataManager {

    private final Context context;

    DataManager(Context context) {
        this.context = context;
    }

    public void sync() {
        // listFiles gives null when the folder is missing; subfolders are listed as entries, not
        // walked.
        File[] files = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        if (files == null || files.length == 0)
            return;
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++)
            paths[i] = files[i].getAbsolutePath();
        // Null mime types let the scanner go by file extension; no completion callback is wanted.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
