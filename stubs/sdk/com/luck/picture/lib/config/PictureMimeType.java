// Stand-in for PictureSelector's mime types: the served release is built on AndroidX, which this
// support-library build does not hold.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
