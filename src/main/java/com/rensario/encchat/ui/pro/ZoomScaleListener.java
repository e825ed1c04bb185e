/*
 * Pinch handler for CustomZoomImageView. It marks the view as zooming and multiplies
 * normalizedScale by each step's factor, kept within minZoom and maxZoom. It then applies the same
 * factor to the view's matrix and calls fixTrans.
 */
package com.rensario.encchat.ui.pro;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final CustomZoomImageView image;

    ZoomScaleListener(CustomZoomImageView img) {
        image = img;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        image.mode = 2;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float mScaleFactor = detector.getScaleFactor();
        float origScale = image.normalizedScale;
        image.normalizedScale *= mScaleFactor;

        if (image.normalizedScale > image.maxZoom) {
            image.normalizedScale = image.maxZoom;
            // Recomputes the factor so the matrix scales exactly to the limit. At 2.8 with maxZoom
            // 3 and a step of 1.2, the scale becomes 3 and the factor becomes 3 / 2.8 ≈ 1.07.
            mScaleFactor = image.maxZoom / origScale;
        } else if (image.normalizedScale < image.minZoom) {
            image.normalizedScale = image.minZoom;
            mScaleFactor = image.minZoom / origScale;
        }

        // While the scaled image is no larger than the view in either dimension, it zooms about
        // the view's centre; otherwise it zooms about the fingers' focus point.
        if (image.displayWidth * image.normalizedScale <= image.viewWidth
                || image.displayHeight * image.normalizedScale <= image.viewHeight) {
            image.matrix.postScale(mScaleFactor, mScaleFactor, image.viewWidth / 2,
                                image.viewHeight / 2);
        } else {
            image.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(),
                                detector.getFocusY());
        }

        image.fixTrans();
        return true;
    }
}
