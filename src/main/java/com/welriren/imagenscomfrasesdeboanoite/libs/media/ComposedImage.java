package com.welriren.imagenscomfrasesdeboanoite.libs.media;

import com.parse.ParseFile;

/**
 * A resized image: one of the original and thumbnail pair that ImageResizer makes.
 */
public class ComposedImage extends MediaFile {

    /**
     * Width and height are those of the scaled bitmap, not of the source.
     */
    public ComposedImage(ParseFile file, int width, int height) {
        super(file, width, height);
    }
}
