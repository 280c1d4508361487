package com.obtazo.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, sized in bytes. Keys are the ImageLoader cache keys,
 * "#W&lt;maxWidth&gt;#H&lt;maxHeight&gt;#S&lt;scaleType ordinal&gt;&lt;url&gt;", so one url may be cached in
 * several sizes.
 */
public class ImageLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageLruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String cacheKey) {
        return get(cacheKey);
    }

    @Override
    public void putBitmap(String cacheKey, Bitmap bitmap) {
        put(cacheKey, bitmap);
    }

    /**
     * Drops every size cached for requestUrl.
     */
    public void evictRequestUrl(String requestUrl) {
        for (String cacheKey : snapshot().keySet()) {
            // the url follows the one-digit scale type ordinal after "#S"
            int urlStart = cacheKey.indexOf("#S") + 3;
            if (urlStart >= 3 && cacheKey.length() == urlStart + requestUrl.length()
                    && cacheKey.startsWith(requestUrl, urlStart)) {
                remove(cacheKey);
            }
        }
    }
}
