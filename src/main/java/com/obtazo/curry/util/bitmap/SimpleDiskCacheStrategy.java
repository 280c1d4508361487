/*
 * Disk cache strategy fixed at creation: it compresses bitmaps with a chosen format and quality
 * and keys entries by target size and name.
 */
package com.obtazo.curry.util.bitmap;

import android.graphics.Bitmap;

import java.io.OutputStream;

public class SimpleDiskCacheStrategy implements DiskCacheStrategy {
    private final String uniqueName;
    private final int width;
    private final int height;
    private final Bitmap.CompressFormat compressFormat;
    /**
     * Passed as the quality for every format, so PNG instances carry 100 here.
     */
    private final int jpegQuality;

    public static SimpleDiskCacheStrategy createJpeg(String uniqueName, int width, int height) {
        return new SimpleDiskCacheStrategy(uniqueName, width, height, Bitmap.CompressFormat.JPEG, 90);
    }

    public static SimpleDiskCacheStrategy createPng(String uniqueName, int width, int height) {
        return new SimpleDiskCacheStrategy(uniqueName, width, height, Bitmap.CompressFormat.PNG, 100);
    }

    public SimpleDiskCacheStrategy(String uniqueName, int width, int height, Bitmap.CompressFormat compressFormat, int jpegQuality) {
        this.uniqueName = uniqueName;
        this.width = width;
        this.height = height;
        this.compressFormat = compressFormat;
        this.jpegQuality = jpegQuality;
    }

    @Override
    public boolean compress(Bitmap bitmap, OutputStream outputStream) {
        return bitmap.compress(compressFormat, jpegQuality, outputStream);
    }

    @Override
    public final String getDiskKey() {
        // Size comes first, so the name avatar at 200 by 100 gives 200x100_avatar, and the same
        // name at another size gets its own key.
        return width + "x" + height + "_" + uniqueName;
    }

}
