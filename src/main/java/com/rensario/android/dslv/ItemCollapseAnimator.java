/*
 * Animates the removal of a dragged item on top of SmoothAnimator's frame loop. onStart copies the
 * two expanded positions from the list. For a slide removal it also fixes the horizontal speed;
 * otherwise it hides the floating view at once. Each onUpdate first moves the floating view
 * sideways until it leaves the list's width, then shrinks the rows at both positions. onStop calls
 * list.finishRemove.
 */
package com.rensario.android.dslv;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the dragged item: optionally slides it off horizontally, then
 * shrinks the rows at both expanded positions and finishes the removal.
 */
class ItemCollapseAnimator extends SmoothAnimator {
    final DragSortListView list;
    // save the position value while the animation runs
    private int srcPosition;
    private int dstPosition;
    private int savedPosition;
    private float xPosition;

    /**
     * -1 means the height is not measured yet; onStart resets both values so each run measures
     * again.
     */
    private int srcPadding = -1;
    private int dstPadding = -1;
    private float heightDelta, otherHeightDelta;

    public void onStart() {

        srcPadding = dstPadding = -1;
        srcPosition = list.firstExpandedPosition;
        dstPosition = list.secondExpandedPosition;
        savedPosition = list.sourcePosition;
        list.dragState = 1;

        xPosition = list.floatLocation.x;
        if (list.slideRemoving) {
            float xVel = list.getWidth() * 2.0f;
            // With no fling speed, the view moves at two list widths per second toward the side it
            // already sits on: width 500 and x -30 give -1000.
            if (list.slideVelocityX == 0.0f) {
                list.slideVelocityX = (xPosition < 0.0f ? -1.0f : 1.0f)
                        * xVel;
            } else {
                // A fling slower than four widths per second is raised to that speed in its own
                // direction: width 500 and velocity 300 become 2000.
                xVel = xVel * 2.0f;
                if (list.slideVelocityX < 0.0f
                        && list.slideVelocityX > -xVel) {
                    list.slideVelocityX = -xVel;
                } else if (list.slideVelocityX > 0.0f
                        && list.slideVelocityX < xVel) {
                    list.slideVelocityX = xVel;
                }
            }
        } else {
            list.hideFloatView();
        }
    }

    public ItemCollapseAnimator(DragSortListView list, float accelFraction, int duration) {
        super(list, accelFraction, duration);
        this.list = list;
    }

    public void onUpdate(float fraction, float smoothFraction) {
        float f = 1.0f - smoothFraction;
        int i = list.getFirstVisiblePosition();
        View item = list.getChildAt(srcPosition - i);
        float dt, dx;
        if (list.slideRemoving) {
            long uptime = SystemClock.uptimeMillis();
            // startTime is reset below on each slide frame, so this is the time since the last
            // frame in seconds; a zero interval skips the frame.
            dt = (uptime - startTime) / 1000f;
            if (dt == 0.0f) {
                return;
            }
            dx = list.slideVelocityX * dt;
            int width = list.getWidth();

            list.slideVelocityX = list.slideVelocityX
                    + ((list.slideVelocityX > 0.0f ? 1.0f : -1.0f) * dt * width);
            xPosition = xPosition + dx;
            list.floatLocation.x = (int) xPosition;

            // Resetting startTime also holds the base class's progress near zero, so the shrink
            // and onStop wait until the view is off the list.
            if (xPosition < width && xPosition > -width) {
                startTime = SystemClock.uptimeMillis();
                list.updateFloatView(true);
                return;
            }
        }

        if (item != null) {
            if (srcPadding == -1) {
                srcPadding = list.measureItemHeight(
                        srcPosition, item, false);
                heightDelta = item.getHeight()
                        - srcPadding;
            }
            // f falls from 1 to 0, and the row never drops below the measured height plus 1:
            // height 180 measured at 60 gives 120 half way and 61 at the end.
            final int edit = Math.max(
                    (int) (f * heightDelta), 1);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            lp.height = edit + srcPadding;
            item.setLayoutParams(lp);
        }

        // The second row gets the same shrink, skipped when both positions are the same row.
        if (dstPosition != srcPosition) {
            item = list.getChildAt(dstPosition - i);
            if (item != null) {
                if (dstPadding == -1) {
                    dstPadding = list.measureItemHeight(
                            dstPosition, item, false);
                    otherHeightDelta = item.getHeight() - dstPadding;
                }
                int edit = Math.max((int) (f * otherHeightDelta), 1);
                ViewGroup.LayoutParams lp = item.getLayoutParams();
                lp.height = edit + dstPadding;
                item.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onStop() {
        list.finishRemove();
    }
};
