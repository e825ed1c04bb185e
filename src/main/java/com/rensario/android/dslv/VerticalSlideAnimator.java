/*
 * Moves the floating view vertically by interpolating the list's drag offset from its value at
 * start to finalDragDeltaY. The floating view's y is recomputed from touchY each frame.
 */
package com.rensario.android.dslv;

/** Slides the floating view vertically toward its final drag offset. */
class VerticalSlideAnimator extends SmoothAnimator {
    final DragSortListView list;
    private float startPos, endPos;

    public VerticalSlideAnimator(DragSortListView list, float accelFraction, int duration) {
        super(list, accelFraction, duration);
        this.list = list;
    }

    @Override
    public void onStart() {

        startPos = (float) list.dragDeltaY;
        endPos = (float) list.finalDragDeltaY;

    }

    @Override
    public void onUpdate(float fraction, float smoothFraction) {
        // The animation cancels itself as soon as the list's dragState is no longer 4.
        if (list.dragState != 4) {
            cancel();
            return;
        }

        list.dragDeltaY = (int) (smoothFraction * endPos + (1.0f - smoothFraction)
                * startPos);
        list.floatLocation.y = list.touchY - list.dragDeltaY;
        list.updateFloatView(true);
    }

}
