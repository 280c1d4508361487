package com.obtazo.volley.toolbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.widget.ImageView.ScaleType;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * Volley's image loader with a choice of bitmap config, a hook for the raw downloaded bytes, and
 * local images: "file", "content" and "android.resource" uris are decoded on the decode executor
 * instead of going through the request queue. Like Volley's loader, use it on the main thread
 * only; listeners are called there.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    private final Context context;
    private final ImageLruCache cache;
    private final ExecutorService decodeExecutor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Settings of the get call in progress, read by makeImageRequest, which the superclass calls
     * from within get on the same thread.
     */
    private Bitmap.Config requestConfig;
    private RawImageDownloadListener requestRawListener;

    public ImageLoader(Context context, RequestQueue requestQueue, ImageLruCache cache,
                       ExecutorService decodeExecutor) {
        super(requestQueue, cache);
        this.context = context;
        this.cache = cache;
        this.decodeExecutor = decodeExecutor;
    }

    /**
     * Loads the image at full size.
     */
    public ImageContainer get(String requestUrl, Bitmap.Config config, ImageListener listener) {
        return get(requestUrl, listener, 0, 0, false, config, RawImageDownloadListener.Dummy.INSTANCE);
    }

    /**
     * Loads the image scaled down to fit maxWidth x maxHeight (0 means no limit). With centerCrop
     * the image is scaled to cover that box instead of fitting inside it. rawListener gets the
     * bytes of a network download before they are decoded.
     */
    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight,
                              boolean centerCrop, Bitmap.Config config, RawImageDownloadListener rawListener) {
        ScaleType scaleType = centerCrop ? ScaleType.CENTER_CROP : ScaleType.CENTER_INSIDE;
        if (isLocalUri(requestUrl)) {
            return getLocal(requestUrl, listener, maxWidth, maxHeight, scaleType, config);
        }
        requestConfig = config;
        requestRawListener = rawListener;
        try {
            return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
        } finally {
            requestConfig = null;
            requestRawListener = null;
        }
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ScaleType scaleType, final String cacheKey) {
        final RawImageDownloadListener rawListener = requestRawListener == null
                ? RawImageDownloadListener.Dummy.INSTANCE : requestRawListener;
        Bitmap.Config config = requestConfig == null ? Bitmap.Config.RGB_565 : requestConfig;
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, config, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Response<Bitmap> parsed = super.parseNetworkResponse(response);
                // only bytes that decoded to an image are handed on
                if (parsed.isSuccess()) {
                    rawListener.onRawImageDownloaded(response.data);
                }
                return parsed;
            }
        };
    }

    /**
     * Decoded bitmap of a drawable resource, cached with the loaded images. Null when the resource
     * is not a bitmap (e.g. a shape or an animation).
     */
    public Bitmap getResourceBitmap(Resources resources, @DrawableRes int resId) {
        String cacheKey = "#R" + resId;
        Bitmap bitmap = cache.getBitmap(cacheKey);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            if (bitmap != null) {
                cache.putBitmap(cacheKey, bitmap);
            }
        }
        return bitmap;
    }

    private static boolean isLocalUri(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    /**
     * Same cache key format as Volley's loader, so ImageLruCache.evictRequestUrl finds local
     * images too.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + url;
    }

    private ImageContainer getLocal(final String requestUrl, final ImageListener listener, final int maxWidth,
                                    final int maxHeight, final ScaleType scaleType, final Bitmap.Config config) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cachedBitmap = cache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
            listener.onResponse(container, true);
            return container;
        }

        final boolean[] cancelled = {false};
        final ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, listener) {
            @Override
            public void cancelRequest() {
                cancelled[0] = true;
                super.cancelRequest();
            }
        };
        // as for network loads, the listener first hears that there is no bitmap yet
        listener.onResponse(container, true);
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception failure = null;
                try {
                    decoded = decodeLocal(Uri.parse(requestUrl), maxWidth, maxHeight, scaleType, config);
                } catch (IOException | RuntimeException e) {
                    failure = e;
                }
                final Bitmap bitmap = decoded;
                final VolleyError error = bitmap == null ? new VolleyError("cannot decode " + requestUrl, failure) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            cache.putBitmap(cacheKey, bitmap);
                        }
                        if (cancelled[0]) {
                            return;
                        }
                        if (bitmap != null) {
                            listener.onResponse(new ImageContainer(bitmap, requestUrl, null, null), false);
                        } else {
                            listener.onErrorResponse(error);
                        }
                    }
                });
            }
        });
        return container;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least as large as
     * it is shown in the requested box. A 4000x3000 photo asked at 1000x1000 decodes at sample size
     * 4 (1000x750) to fit, and at 2 (2000x1500) to cover it for center crop. Null if it is no image.
     */
    private Bitmap decodeLocal(Uri uri, int maxWidth, int maxHeight, ScaleType scaleType, Bitmap.Config config)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        float widthRatio = maxWidth > 0 ? (float) options.outWidth / maxWidth : 1f;
        float heightRatio = maxHeight > 0 ? (float) options.outHeight / maxHeight : 1f;
        // fit: the larger ratio must be reached; center crop: only the smaller one
        float ratio = scaleType == ScaleType.CENTER_CROP
                ? Math.min(maxWidth > 0 ? widthRatio : heightRatio, maxHeight > 0 ? heightRatio : widthRatio)
                : Math.max(widthRatio, heightRatio);
        int sampleSize = 1;
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return decodeStream(uri, options);
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }
}
