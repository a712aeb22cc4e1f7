package com.welriren.imagenscomfrasesdeboanoite.libs.media;

import com.parse.ParseFile;

/**
 * A processed photo or video, ready to be saved, with its size in pixels.
 */
public class MediaFile {

    private final ParseFile file;
    private final int width;
    private final int height;

    public MediaFile(ParseFile file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public ParseFile getFile() {
        return file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
