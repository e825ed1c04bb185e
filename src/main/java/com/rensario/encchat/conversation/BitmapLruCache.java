/*
 * Least-recently-used cache of bitmaps by string key. There is no sizeOf override, so maxSize
 * counts entries.
 */
package com.rensario.encchat.conversation;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }
}
