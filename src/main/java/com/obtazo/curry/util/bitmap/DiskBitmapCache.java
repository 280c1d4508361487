package com.obtazo.curry.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmap cache on disk, an LRU bounded by size in bytes. Entries are keyed by
 * DiskCacheStrategy.getDiskKey and written with DiskCacheStrategy.compress. Every operation holds
 * one lock, so it is safe from several threads, and reads wait until initDiskCache has run.
 */
public class DiskBitmapCache {
    private static final Logger logger = Logger.getInstance(DiskBitmapCache.class);
    private static final int APP_VERSION = 1;
    private static final int DISK_CACHE_INDEX = 0;

    private final ImageCacheParams cacheParams;
    private final ImageLoader imageLoader;
    private final Object diskCacheLock = new Object();
    private DiskLruCache diskLruCache;
    /**
     * True until initDiskCache has run. Reads block meanwhile, because the cache is usually opened
     * on a background thread after the loader has started.
     */
    private boolean diskCacheStarting = true;

    /**
     * Decoded bitmaps take their memory from the loader's pool of reusable bitmaps when one of the
     * same size is free.
     */
    public DiskBitmapCache(ImageCacheParams cacheParams, ImageLoader imageLoader) {
        this.cacheParams = cacheParams;
        this.imageLoader = imageLoader;
        if (cacheParams.initDiskCacheOnCreate) {
            initDiskCache();
        }
    }

    /**
     * Opens the cache. It does disk I/O, so it should not run on the main thread. A cache that
     * cannot be opened is logged and left out: reads then miss and writes are dropped.
     */
    public void initDiskCache() {
        synchronized (diskCacheLock) {
            if (diskLruCache == null || diskLruCache.isClosed()) {
                if (cacheParams.diskCacheEnabled) {
                    File diskCacheDir = cacheParams.diskCacheDir;
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    try {
                        diskLruCache = DiskLruCache.open(diskCacheDir, APP_VERSION, 1, cacheParams.diskCacheSize);
                    } catch (IOException e) {
                        logger.error("initDiskCache failed: " + diskCacheDir, e);
                    }
                }
            }
            diskCacheStarting = false;
            diskCacheLock.notifyAll();
        }
    }

    /**
     * Returns null on a miss, when the cache is not open, or when the file cannot be decoded. The
     * bitmap is mutable, so it can go back to the reuse pool when it leaves the memory cache.
     */
    public Bitmap getBitmapFromDiskCache(DiskCacheStrategy diskCacheStrategy) {
        final String key = hashKeyForDisk(diskCacheStrategy.getDiskKey());
        synchronized (diskCacheLock) {
            while (diskCacheStarting) {
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (diskLruCache != null) {
                try {
                    DiskLruCache.Value value = diskLruCache.get(key);
                    if (value != null) {
                        return decode(value.getFile(DISK_CACHE_INDEX));
                    }
                } catch (IOException e) {
                    logger.error("getBitmapFromDiskCache failed", e);
                }
            }
        }
        return null;
    }

    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap reusable = imageLoader.pollReusedBitmap(options.outWidth, options.outHeight);
        if (reusable != null) {
            // Same size and same config, so the pixels fit into the reused allocation.
            options.inBitmap = reusable;
            options.inPreferredConfig = reusable.getConfig();
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * An entry already present under the same key is kept as it is. A bitmap that fails to
     * compress leaves no entry.
     */
    public void addBitmapToCache(DiskCacheStrategy diskCacheStrategy, Bitmap bitmap) {
        final String key = hashKeyForDisk(diskCacheStrategy.getDiskKey());
        synchronized (diskCacheLock) {
            if (diskLruCache == null) {
                return;
            }
            try {
                if (diskLruCache.get(key) == null) {
                    DiskLruCache.Editor editor = diskLruCache.edit(key);
                    if (editor != null) {
                        try {
                            OutputStream out = new FileOutputStream(editor.getFile(DISK_CACHE_INDEX));
                            boolean compressed;
                            try {
                                compressed = diskCacheStrategy.compress(bitmap, out);
                            } finally {
                                out.close();
                            }
                            if (compressed) {
                                editor.commit();
                            }
                        } finally {
                            editor.abortUnlessCommitted();
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("addBitmapToCache failed", e);
            }
        }
    }

    public void removeBitmap(DiskCacheStrategy diskCacheStrategy) {
        final String key = hashKeyForDisk(diskCacheStrategy.getDiskKey());
        synchronized (diskCacheLock) {
            if (diskLruCache != null) {
                try {
                    diskLruCache.remove(key);
                } catch (IOException e) {
                    logger.error("removeBitmap failed", e);
                }
            }
        }
    }

    /**
     * Deletes every entry and opens an empty cache in the same folder.
     */
    public void clearCache() {
        synchronized (diskCacheLock) {
            if (diskLruCache != null && !diskLruCache.isClosed()) {
                try {
                    diskLruCache.delete();
                } catch (IOException e) {
                    logger.error("clearCache failed", e);
                }
                diskLruCache = null;
                initDiskCache();
            }
        }
    }

    /**
     * After close, reads miss and writes are dropped until initDiskCache opens the cache again.
     */
    public void close() {
        synchronized (diskCacheLock) {
            if (diskLruCache != null) {
                try {
                    if (!diskLruCache.isClosed()) {
                        diskLruCache.close();
                    }
                } catch (IOException e) {
                    logger.error("close failed", e);
                }
                diskLruCache = null;
            }
        }
    }

    /**
     * Disk keys become file names, so any text is turned into its MD5 in hex.
     */
    private static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Settings read when the cache is opened. Change the fields before initDiskCache runs.
     */
    public static class ImageCacheParams {
        private final File diskCacheDir;
        public boolean diskCacheEnabled = true;
        public long diskCacheSize = 1024 * 1024 * 10;
        public boolean initDiskCacheOnCreate = false;

        /**
         * The cache lives in the folder of this name inside the app's cache directory.
         */
        public ImageCacheParams(Context context, String diskCacheDirName) {
            this.diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
        }
    }
}
