/*
 * Wraps a caller's ImageItem while ImageGrabUtil loads a profile image from disk. On success it
 * copies the bitmap to the caller, caches it under the jid, and then signals the caller; errors
 * pass through unchanged.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ProfileImageCallback extends ImageItem {
    final ImageGrabUtil imageGrabber;

    final ImageItem callback;

    final String jid;

    ProfileImageCallback(ImageGrabUtil grabber, String dir, String fileName, ImageItem imageItem, String profileJid) {
        super(dir, fileName);
        imageGrabber = grabber;
        callback = imageItem;
        jid = profileJid;
    }

    @Override
    public void onError(int code, String message) {
        AppLogger.logInfo("UploadImgObj", "ImageLoadCompelted_error2");
        callback.onError(code, message);
    }

    @Override
    public void onBitmapReady() {
        AppLogger.logInfo("UploadImgObj", "ImageLoadComplete_success2");
        // The bitmap is handed over before callback.onBitmapReady, so the caller can read it in
        // that callback.
        callback.setBitmap(this.getBitmap());
        // putBitmap skips a null bitmap, so a failed decode leaves the cache unchanged.
        imageGrabber.putBitmap(jid, this.getBitmap());
        callback.onBitmapReady();
    }
}
