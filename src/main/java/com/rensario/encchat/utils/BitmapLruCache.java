/*
 * Sizes an LRU bitmap cache in kilobytes, so each entry's weight matches the kilobyte capacity
 * that ImageCache.calculateCacheSize returns.
 */
package com.rensario.encchat.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {

    final ImageCache owner;

    BitmapLruCache(ImageCache owner, int i) {
        super(i);
        this.owner = owner;
    }

    /**
     * Integer division rounds down: a 100x100 bitmap with 400-byte rows is 40000 bytes, giving 39.
     * Anything under 1024 bytes would count as 0, so it is raised to 1 and every entry still uses
     * up capacity.
     */
    protected int entrySize(String key, Bitmap bitmap) {
        int size = ImageCache.getBitmapSize(bitmap) / 1024;
        if (size == 0) {
            return 1;
        }
        return size;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return entrySize((String) key, (Bitmap) value);
    }
}
