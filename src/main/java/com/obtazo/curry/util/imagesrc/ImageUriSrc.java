package com.obtazo.curry.util.imagesrc;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image read through the content resolver, so file and content URIs both work.
 */
public class ImageUriSrc implements ImageSrc {
    private final Context context;
    private final Uri uri;
    private final int rotateDegree;

    public ImageUriSrc(Context context, Uri uri, int rotateDegree) {
        // Only the application context is kept, so a source held by a background task does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.rotateDegree = rotateDegree;
    }

    @Override
    public InputStream open() throws IOException {
        return context.getContentResolver().openInputStream(uri);
    }

    @Override
    public int getRotateDegree() {
        return rotateDegree;
    }
}
