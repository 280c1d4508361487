/*
 * Takes DiskBitmapCache through its whole life in one test. The cache is built over a named
 * directory with an ImageLoader, opened with initDiskCache, then written and read by
 * DiskCacheStrategy keys. Two PNG strategies of the same 30x20 size, named avatar and other, act
 * as separate keys. One red bitmap stored under them checks hits, misses, removal, clearing and
 * closing.
 */
package com.obtazo.curry.util.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obtazo.curry.util.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskBitmapCacheTest {

    @Test
    public void storedBitmapComesBackByKeyUntilRemovedClearedOrClosed() {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader imageLoader = ImageLoader.createUnmanagedImageLoader(context, "test", "test-loader");
        DiskBitmapCache cache = new DiskBitmapCache(new DiskBitmapCache.ImageCacheParams(context, "disk-bitmap-cache-test"), imageLoader);
        // The disk cache is opened here, before any read or write below.
        cache.initDiskCache();
        DiskCacheStrategy avatar = SimpleDiskCacheStrategy.createPng("avatar", 30, 20);
        DiskCacheStrategy other = SimpleDiskCacheStrategy.createPng("other", 30, 20);
        // The bitmap is red throughout, so any pixel inside 30x20, such as (5, 5), can stand for
        // its colour.
        Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        // A miss returns null, not an exception.
        assertNull(cache.getBitmapFromDiskCache(avatar));
        cache.addBitmapToCache(avatar, red);
        Bitmap stored = cache.getBitmapFromDiskCache(avatar);
        // The read-back bitmap must keep the stored 30x20 size and red pixels.
        assertEquals(30, stored.getWidth());
        assertEquals(20, stored.getHeight());
        assertEquals(Color.RED, stored.getPixel(5, 5));
        // mutable, so it may go to the loader's reuse pool when the memory cache drops it
        assertTrue(stored.isMutable());
        // other misses even though its size and format match, so entries are kept apart by
        // strategy name.
        assertNull(cache.getBitmapFromDiskCache(other));

        cache.removeBitmap(avatar);
        // Removing one key makes only that key miss.
        assertNull(cache.getBitmapFromDiskCache(avatar));

        cache.addBitmapToCache(avatar, red);
        cache.addBitmapToCache(other, red);
        // clearCache drops both keys at once.
        cache.clearCache();
        assertNull(cache.getBitmapFromDiskCache(avatar));
        assertNull(cache.getBitmapFromDiskCache(other));

        // the cleared cache is open again; a closed one misses
        cache.addBitmapToCache(avatar, red);
        // A write after clearing hits again, so clearCache leaves the cache open.
        assertEquals(Color.RED, cache.getBitmapFromDiskCache(avatar).getPixel(5, 5));
        cache.close();
        // After close, reads return null instead of failing.
        assertNull(cache.getBitmapFromDiskCache(avatar));
    }
}
