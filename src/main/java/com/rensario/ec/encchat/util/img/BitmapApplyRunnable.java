/*
 * Runnable that finishes a zoom-view image load.
 */
package com.rensario.ec.encchat.util.img;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.ui.screen.LoadingScreen;

/**
* Applies the loaded bitmap to the ImageView.
* Dismisses the loading dialog, retrieves intrinsic drawable
* dimensions and viewport dimensions, then calls holdAndLoad.
*/
class BitmapApplyRunnable implements Runnable {
    final ImgViewZoom view;

    final Bitmap bitmap;

    final LoadingScreen callback;

    BitmapApplyRunnable(ImgViewZoom zoom, Bitmap loadedBitmap, LoadingScreen loadingScreen) {
        view = zoom;
        bitmap = loadedBitmap;
        callback = loadingScreen;
    }

    @Override
    public void run() {
        AppLogger.logInfo("ImgViewZoom", "ImageLoadComplete_success");
        // When bitmap is null the previous drawable stays in place, and the size reads below
        // measure that one instead.
        if (bitmap != null) {
            view.imageView.setImageBitmap(bitmap);
        }
        callback.dismissDialog();
        view.imageView.invalidate();
        Rect riopo = new Rect();
        view.imageView.getDrawingRect(riopo);
        view.drawableWidth = view.imageView.getDrawable().getIntrinsicWidth();
        view.drawableHeight = view.imageView.getDrawable().getIntrinsicHeight();
        // The scaled size is reset to the intrinsic size, a scale of 1, so zoom from a previous
        // image does not carry over.
        view.scaledImageWidth = view.drawableWidth;
        view.scaledImageHeight = view.drawableHeight;
        view.viewWidth = view.imageView.getWidth();
        view.viewHeight = view.imageView.getHeight();
        // Runs last because it relies on the drawable and view sizes written just above.
        view.handleGestureEnd(null, null);
    }
}
