/*
 * Single-instance strategy for no disk caching: both methods throw UnsupportedOperationException,
 * so it must never be used to compress or key anything.
 */
package com.obtazo.curry.util.bitmap;

import android.graphics.Bitmap;

import java.io.OutputStream;

enum NoneDiskCacheStrategy implements DiskCacheStrategy {
    INSTANCE;

    @Override
    public boolean compress(Bitmap bitmap, OutputStream outputStream) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDiskKey() {
        throw new UnsupportedOperationException();
    }
}
