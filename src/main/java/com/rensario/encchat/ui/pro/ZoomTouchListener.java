package com.rensario.encchat.ui.pro;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for CustomZoomImageView that feeds each event to its scale detector, then handles
 * one-finger panning and taps. It writes the view's mode, lastPoint, startPoint and matrix. A
 * press sets mode 1, which makes moves pan; the scale listener sets mode 2 during a pinch, and a
 * release resets it to 0.
 */
class ZoomTouchListener implements View.OnTouchListener {

    final CustomZoomImageView image;

    ZoomTouchListener(CustomZoomImageView img) {
        image = img;
    }

    public boolean onTouch(View v, MotionEvent event) {

        // With pagingEnabled off, the event is not consumed and the detector is not fed.
        if (!image.pagingEnabled) {
            return false;
        }

        // The detector runs first so that a pinch can set mode 2 before the move branch below
        // checks for mode 1.
        image.scaleDetector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());

        // mode: 0 = none, 1 = drag, 2 = zoom
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                image.lastPoint.set(curr);
                image.startPoint.set(image.lastPoint);
                image.mode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (image.mode == 1) {
                    float deltaX = curr.x - image.lastPoint.x;
                    float deltaY = curr.y - image.lastPoint.y;
                    // getFixDragTrans receives the raw finger delta, the view size and the scaled
                    // image size, and the matrix moves by its result.
                    float fixTransX = image.getFixDragTrans(deltaX, image.viewWidth,
                                                      image.displayWidth * image.normalizedScale);
                    float fixTransY = image.getFixDragTrans(deltaY, image.viewHeight,
                                                      image.displayHeight * image.normalizedScale);
                    image.matrix.postTranslate(fixTransX, fixTransY);
                    image.fixTrans();
                    // Deltas are measured from the previous move, not from the press.
                    image.lastPoint.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                image.mode = 0;
                // Distances are measured from the press point: a release 2 px away on both axes is
                // a tap, while one 3 px away on either axis is not.
                int xDiff = (int) Math.abs(curr.x - image.startPoint.x);
                int yDiff = (int) Math.abs(curr.y - image.startPoint.y);
                // A release close to the press point counts as a click.
                if (xDiff < 3 && yDiff < 3) {
                    image.performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch stops zooming without starting a drag; panning
                // resumes only after a new press.
                image.mode = 0;
                break;
        }

        // Runs for every handled event, so the matrix is reapplied and the view redrawn even when
        // nothing moved; returning true consumes the event.
        image.setImageMatrix(image.matrix);
        image.invalidate();
        return true;
    }
}
