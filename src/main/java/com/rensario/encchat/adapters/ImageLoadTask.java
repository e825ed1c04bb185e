/*
 * Runs one download on ImageLoader's shared pool. It stores the result in the static memory cache
 * under the URL's hash, sets it on the loader and calls onLoadFinished. A null result is stored
 * and passed on the same way.
 */
package com.rensario.encchat.adapters;

import android.graphics.Bitmap;

class ImageLoadTask implements Runnable {
    final ImageLoader loader;
    ImageRequest request;
    ImageLoadTask(ImageLoader theLoader, ImageRequest req) {
        loader = theLoader;
        request = req;
    }

    @Override
    public void run() {
        try
        {
            Bitmap image = loader.downloadBitmap(request.url);

            //put to cache, keyed like the lookup in load()

            ImageLoader.bitmapCache.put(String.valueOf(request.url.hashCode()), image);
            loader.setBitmap(image);

            loader.onLoadFinished();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
}
