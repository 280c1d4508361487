package com.obtazo.curry.util.imagesrc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Source of encoded image bytes. Each call to open gives a new stream, which the caller closes.
 */
public interface ImageSrc {
    InputStream open() throws IOException;

    /**
     * Clockwise rotation, in degrees, to apply after decoding. The bytes from open are not
     * rotated.
     */
    int getRotateDegree();
}
