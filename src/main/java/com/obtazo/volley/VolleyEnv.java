/*
 * Builds and holds one Volley stack for an Android app: a request queue over HttpURLConnection
 * with a 32 MiB disk response cache, plus an image loader that uses an in-memory bitmap cache and
 * a two-thread decode pool. The constructor starts the queue, so requests can be added as soon as
 * the object exists. Callers reach the queue and loader through getters and clear both caches
 * through the evict methods. imageLoaderDownload turns the loader's listener callbacks into a
 * future through a Completer.
 */
package com.obtazo.volley;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.ImageLoader;
import com.obtazo.volley.toolbox.ImageLruCache;
import com.obtazo.volley.toolbox.RawImageDownloadListener;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class VolleyEnv {
    
    /**
     * Gives the image cache one seventh of the app's memory class, converted from MB to bytes.
     * Example: a memory class of 64 gives 67108864 / 7 = 9586980 bytes.
     */
    private static int calculateConservativeImageCacheByteSize(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass(); // in MB
        return ((1024 * 1024) * (memoryClass * 1)) / 7;
    }
    
    private DiskBasedCache requestCache;
    private final RequestQueue requestQueue;
    private ImageLruCache imageCache;
    private final ImageLoader imageLoader;
    /**
     * Sizes the image cache from the device's memory class.
     */
    public VolleyEnv(Application application, File cacheDir) {
        this(application, cacheDir, calculateConservativeImageCacheByteSize(application));
    }
    
    public VolleyEnv(Application application, File cacheDir, int maxImageCacheByteSize) {

        try {
            String packageName = application.getPackageName();
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HttpStack stack = new HurlStack();

        Network network = new BasicNetwork(stack);

        // 32 * 1024 * 1024 = 33554432 bytes of disk under cacheDir for cached responses.
        this.requestCache = new DiskBasedCache(cacheDir, 32 * 1024 * 1024);
        this.requestQueue = new RequestQueue(requestCache, network);
        // Launches the queue's dispatcher threads; until then, added requests wait unprocessed.
        this.requestQueue.start();
        
        // decode at most two local images at a time
        this.imageCache = new ImageLruCache(maxImageCacheByteSize);
        ExecutorService decodeExecutor = ExecutorFactory.newMaxThreadPool("volley-decode-local-image", 2);
        this.imageLoader = new ImageLoader(application, requestQueue, imageCache, decodeExecutor);
    }
    
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
    
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
    
    /**
     * Clears decoded bitmaps in memory and stored responses on disk.
     */
    public void evictAll() {
        imageCache.evictAll();
        requestCache.clear();
    }
    
    /**
     * Drops the URL's bitmap from memory; invalidate with true keeps the disk entry but marks it
     * fully expired, so the next request for it goes to the network.
     */
    public void evictCache(String requestUrl) {
        imageCache.evictRequestUrl(requestUrl);
        requestQueue.getCache().invalidate(requestUrl, true);
    }
    
    /**
     * Passes a width and height of 0 to the loader unchanged.
     */
    public IFuture<Bitmap> imageLoaderDownload(String url) {
        return imageLoaderDownload(url, 0, 0);
    }
    
    /**
     * An empty or null url completes at once with a null bitmap. Otherwise the future completes
     * with the first non-null bitmap or the first error, and later callbacks do nothing because of
     * the isComplete checks.
     */
    public IFuture<Bitmap> imageLoaderDownload(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return Futures.value(null);
        }
        final Completer<Bitmap> completer = Futures.createCompleter();
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Callbacks whose bitmap is null are ignored, so the future keeps waiting for a
                // bitmap or an error.
                if (!completer.isComplete() && response.getBitmap() != null) {
                    completer.complete(response.getBitmap());
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!completer.isComplete()) {
                    completer.completeError(error);
                }
            }
        };
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        imageLoader.get(url,
                imageListener,
                width, height,
                false,
                Bitmap.Config.RGB_565,
                RawImageDownloadListener.Dummy.INSTANCE);
        return completer.getFuture();
    }
}
