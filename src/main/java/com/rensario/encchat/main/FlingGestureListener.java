package com.rensario.encchat.main;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a qualifying fling into a page change. It returns false otherwise, so other gestures are
 * not consumed.
 */
class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeFlipper view;

    FlingGestureListener(SwipeFlipper view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        if (Math.abs((int) (e2.getX() - e1.getX())) > 60 // if swipe is not big enough, don't do anything
                && Math.abs(velocityX) > Math.abs(velocityY)) { // only if the gesture is horizontal, not vertical
            // A rightward fling shows the previous page, and a leftward one shows the next.
            if (velocityX > 0) {
                view.showPrevious();
            } else {
                view.showNext();
            }
            return true;
        }
        return false;
    }
}
