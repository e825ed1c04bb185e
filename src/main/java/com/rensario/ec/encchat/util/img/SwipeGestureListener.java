/*
 * Turns gestures on the zoom viewer into navigation. A horizontal fling with enough distance and
 * speed moves currentIndex back or forward through sysFileNames and restarts loading, and a double
 * tap reloads the current item. While viewer.firstLoad is false, a qualifying horizontal fling
 * only sets it to true and does not move. Vertical flings are measured but change nothing.
 */
package com.rensario.ec.encchat.util.img;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rensario.encchat.util.AppLogger;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Compared against MotionEvent coordinates in pixels and must be strictly exceeded.
     */
    private static final int MIN_SWIPE_DISTANCE = 100;

    /**
     * Compared against fling velocity in pixels per second and must be strictly exceeded.
     */
    private static final int MIN_SWIPE_VELOCITY = 100;

    final ImgViewZoom viewer;

    public SwipeGestureListener(ImgViewZoom zoom) {
        viewer = zoom;
    }

    /**
     * Does nothing at the first item, so the index never goes below 0.
     */
    public void showPrevious() {
        if (viewer.currentIndex > 0) {
            viewer.currentIndex -= 1;
            viewer.startLoading();
        }
    }

    /**
     * With three files and currentIndex 2, the index stays at 2 and nothing reloads.
     */
    public void showNext() {
        if (viewer.currentIndex < (viewer.sysFileNames.length - 1)) {
            viewer.currentIndex += 1;
            viewer.startLoading();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        AppLogger.logDebug("King - onDoubleTap", "onDoubleTap");
        viewer.startLoading();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        boolean result = true;
        try {
            float deltaY = (endEvent.getY() - startEvent.getY());
            float deltaX = (endEvent.getX() - startEvent.getX());
            // A diagonal fling is judged by its larger axis; equal magnitudes fall to the vertical
            // branch.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // For example, x going from 300 to 150 at velocity -800 gives deltaX -150, which
                // passes both checks and counts as a left swipe, so showNext runs.
                if ((Math.abs(deltaX) > MIN_SWIPE_DISTANCE) && (Math.abs(velocityX) > MIN_SWIPE_VELOCITY)) {
                    // A positive deltaX means the finger moved right, which goes to the previous
                    // item.
                    if (deltaX > 0) {
                        AppLogger.logDebug("King - onSwipeRight", "onSwipeRight");
                        if (viewer.firstLoad == true) {
                            showPrevious();
                        } else {
                            viewer.firstLoad = true;
                        }
                    } else {
                        AppLogger.logDebug("King - onSwipeLeft", "onSwipeLeft");
                        if (viewer.firstLoad == true) {
                            showNext();
                        } else {
                            viewer.firstLoad = true;
                        }
                    }
                }
            } else {
                if ((Math.abs(deltaY) > MIN_SWIPE_DISTANCE) && (Math.abs(velocityY) > MIN_SWIPE_VELOCITY)) {
                    if (deltaY > 0) {
                    } else {
                    }
                }
            }
        }
        catch (Exception swallow) {
            swallow.printStackTrace();
            result = false;
        }
        return result;
    }
}
