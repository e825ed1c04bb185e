/*
 * Sets up an LRU bitmap cache whose capacity is a share of the VM's maximum heap, measured in
 * kilobytes to match BitmapLruCache's per-entry sizes.
 */
package com.rensario.encchat.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

    private static final String CACHE_NAME = "com.rensario.encchat.app.ImageCache";
    private LruCache<String, Bitmap> cache;

    /**
     * The fraction must be within 0.05 to 0.8 inclusive, or IllegalArgumentException is thrown.
     * With a 64 MB max heap (67108864 bytes) and 0.1, this gives 6710886.4 / 1024 = 6553.6, which
     * rounds to 6554 KB.
     */
    public static int calculateCacheSize(float percentOfMemoryForCaching) {
        if (percentOfMemoryForCaching < 0.05f || percentOfMemoryForCaching > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
        }
        return Math.round(Runtime.getRuntime().maxMemory() * percentOfMemoryForCaching / 1024.0f);
    }

    /**
     * Bytes per row times row count gives the bitmap's pixel-buffer size in bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private ImageCache(float percentOfMemoryForCaching) {
        initCache(percentOfMemoryForCaching);
    }

    private void initCache(float percentOfMemoryForCaching) {
        cache = new BitmapLruCache(this, calculateCacheSize(percentOfMemoryForCaching));
    }

}
