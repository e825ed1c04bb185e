/*
 * Background job that copies an image for a URL into the loader under a cache key. If the weakly
 * referenced view is still alive, it then posts DisplayLoadedRunnable to the handler to show it.
 */
package com.rensario.ec.encchat.util.img;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class LoadAndDisplayRunnable implements Runnable {
    final ImageView imageView;

    final AvatarImageLoader loader;

    final String url;

    final String cacheKey;

    final WeakReference viewRef;

    final Handler handler;

    LoadAndDisplayRunnable(AvatarImageLoader avatarLoader, String imageUrl, String key, WeakReference reference, Handler mainHandler, ImageView view) {
        loader = avatarLoader;
        url = imageUrl;
        cacheKey = key;
        viewRef = reference;
        handler = mainHandler;
        imageView = view;
    }

    @Override
    public void run() {
        // Runs on the calling thread and blocks until the copy returns.
        loader.copyImage(url, cacheKey);
        WeakReference ref = viewRef;
        // The check uses viewRef, not the imageView field; if that reference was cleared, nothing
        // is posted.
        if (((ImageView) ref.get()) != null) {
            handler.post(new DisplayLoadedRunnable(this));
        }
    }
}
