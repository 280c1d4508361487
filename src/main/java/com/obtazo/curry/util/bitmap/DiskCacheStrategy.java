/*
 * Contract for compressing a bitmap to a stream and naming its disk cache entry; NONE supports
 * neither.
 */
package com.obtazo.curry.util.bitmap;

import android.graphics.Bitmap;

import java.io.OutputStream;

public interface DiskCacheStrategy {
    DiskCacheStrategy NONE = NoneDiskCacheStrategy.INSTANCE;

    boolean compress(Bitmap bitmap, OutputStream outputStream);

    public String getDiskKey();
}
