/*
 * The same LRU bitmap cache by string key. Since sizeOf is not overridden, maxSize counts entries.
 */
package com.rensario.encchat.conversation;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapMemoryCache extends LruCache<String, Bitmap> {
    BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }
}
