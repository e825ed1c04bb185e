/*
 * Empties the activity's static image cache and the app-wide bitmap cache. Both are skipped when
 * the image cache is null, and any exception is swallowed.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.AppConfig;

final class CacheEvictTask implements Runnable {
    @Override
    public void run() {
        try {
            if (ConversationActivity_v3.imageCache != null) {
                ConversationActivity_v3.imageCache.evictAll();
                AppConfig.BITMAP_CACHE.evictAll();
            }
        } catch (final Exception e) {
        }
    }
}
