/*
 * UI-thread success path for ImgLoadCallback. It sets the bitmap on the zoom image view and closes
 * the loading screen. It then stores the drawable's intrinsic size and the view's size on the zoom
 * activity and calls handleGestureEnd with nulls.
 */
package com.rensario.ec.encchat.util.img;

import android.graphics.Rect;

import com.rensario.encchat.util.AppLogger;

class ImgLoadSuccessRunnable implements Runnable {

    final ImgLoadCallback callback;

    ImgLoadSuccessRunnable(ImgLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLogger.logInfo("ImgViewZoom", "ImageLoadComplete_success");
        callback.zoom.imageView.setImageBitmap(callback.getBitmap());
        callback.screen.dismissDialog();
        callback.zoom.imageView.invalidate();
        
        Rect imageBounds = new Rect();
        callback.zoom.imageView.getDrawingRect(imageBounds);
        callback.zoom.drawableWidth = callback.zoom.imageView.getDrawable().getIntrinsicWidth();
        callback.zoom.drawableHeight = callback.zoom.imageView.getDrawable().getIntrinsicHeight();
        // The scaled size starts equal to the intrinsic size, which is a scale of 1. For example,
        // an 800x600 bitmap starts scaled at 800x600.
        callback.zoom.scaledImageWidth = callback.zoom.drawableWidth;
        callback.zoom.scaledImageHeight = callback.zoom.drawableHeight;
        // This runs right after setImageBitmap; a view that hasn't been laid out yet reports 0 for
        // its width and height.
        callback.zoom.viewWidth = callback.zoom.imageView.getWidth();
        callback.zoom.viewHeight = callback.zoom.imageView.getHeight();
        callback.zoom.handleGestureEnd(null, null);
    }
}
