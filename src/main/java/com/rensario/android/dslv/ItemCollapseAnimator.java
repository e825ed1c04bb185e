package com.rensario.android.dslv;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the dragged item: optionally slides it off horizontally, then
 * shrinks the rows at both expanded positions and finishes the removal.
 */
class ItemCollapseAnimator extends SmoothAnimator {
    final DragSortListView listView3;
    // save the position value while the animation runs
    private int srcPosition;
    private int dstPosition;
    private int savedPosition;
    private float xPosition;

    private int srcPadding = -1;
    private int dstPadding = -1;
    private float heightDelta, otherHeightDelta;

    /**
     * Positions are copied here so the rows being shrunk stay fixed even if the list fields change
     * mid-animation.
     */
    public void onStart() {

        // -1 means not measured yet, so each run measures both rows again on its first update.
        srcPadding = dstPadding = -1;
        srcPosition = listView3.firstExpandedPosition;
        dstPosition = listView3.secondExpandedPosition;
        savedPosition = listView3.sourcePosition;
        // Leaving state 4 makes any running VerticalSlideAnimator cancel itself on its next frame.
        listView3.dragState = 1;

        xPosition = listView3.floatLocation.x;
        if (listView3.slideRemoving) {
            float xVel = listView3.getWidth() * 2.0f;
            // With no fling speed, the view slides toward the side it already leans to, at twice
            // the list width per second.
            if (listView3.slideVelocityX == 0.0f) {
                listView3.slideVelocityX = (xPosition < 0.0f ? -1.0f : 1.0f)
                        * xVel;
            } else {
                xVel = xVel * 2.0f;
                // A fling slower than four widths per second is raised to that speed and keeps its
                // sign; width 500 turns 300 into 2000.
                if (listView3.slideVelocityX < 0.0f
                        && listView3.slideVelocityX > -xVel) {
                    listView3.slideVelocityX = -xVel;
                } else if (listView3.slideVelocityX > 0.0f
                        && listView3.slideVelocityX < xVel) {
                    listView3.slideVelocityX = xVel;
                }
            }
        } else {
            listView3.hideFloatView();
        }
    }

    public ItemCollapseAnimator(DragSortListView agumen, float agumen2, int agumen3) {
        super(agumen, agumen2, agumen3);
        listView3 = agumen;
    }

    public void onUpdate(float agrumen, float aguemnt2) {
        float f = 1.0f - aguemnt2;
        int i = listView3.getFirstVisiblePosition();
        View item = listView3.getChildAt(srcPosition - i);
        float dt, dx;
        if (listView3.slideRemoving) {
            long uptime = SystemClock.uptimeMillis();
            dt = (uptime - startTime) / 1000f;
            // No time has passed since the last frame, so there is nothing to move.
            if (dt == 0.0f) {
                return;
            }
            dx = listView3.slideVelocityX * dt;
            int width = listView3.getWidth();

            // Speed grows away from zero by one list width per second, every second.
            listView3.slideVelocityX = listView3.slideVelocityX
                    + ((listView3.slideVelocityX > 0.0f ? 1.0f : -1.0f) * dt * width);
            xPosition = xPosition + dx;
            listView3.floatLocation.x = (int) xPosition;

            // While the view is within one width of its origin, only the slide runs. Resetting
            // startTime makes dt per-frame and keeps the base progress near zero, so the row
            // collapse gets its full duration only after the view leaves.
            if (xPosition < width && xPosition > -width) {
                startTime = SystemClock.uptimeMillis();
                listView3.updateFloatView(true);
                return;
            }
        }

        if (item != null) {
            // Measured once per run; heightDelta is how far the current height exceeds the
            // measured one.
            if (srcPadding == -1) {
                srcPadding = listView3.measureItemHeight(
                        srcPosition, item, false);
                heightDelta = item.getHeight()
                        - srcPadding;
            }
            // The extra height shrinks with 1 minus the eased fraction but never drops below 1:
            // delta 80 at fraction 0.5 gives 40.
            final int edit = Math.max(
                    (int) (f * heightDelta), 1);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            lp.height = edit + srcPadding;
            item.setLayoutParams(lp);
        }

        // A shared position is shrunk only once per frame.
        if (dstPosition != srcPosition) {
            item = listView3.getChildAt(dstPosition - i);
            if (item != null) {
                if (dstPadding == -1) {
                    dstPadding = listView3.measureItemHeight(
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
        // Reached only when a run completes; a cancelled run never finishes the removal.
        listView3.finishRemove();
    }
};
