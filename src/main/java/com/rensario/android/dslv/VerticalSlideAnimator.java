package com.rensario.android.dslv;

/** Slides the floating view vertically toward its final drag offset. */
class VerticalSlideAnimator extends SmoothAnimator {
    final DragSortListView listView2;
    private float startPos, endPos;

    public VerticalSlideAnimator(DragSortListView agumen, float agumen2, int agumen3) {
        super(agumen, agumen2, agumen3);
        listView2 = agumen;
    }

    @Override
    public void onStart() {

        startPos = (float) listView2.dragDeltaY;
        endPos = (float) listView2.finalDragDeltaY;

    }

    @Override
    public void onUpdate(float agumen, float aguemt2) {
        // The slide ends as soon as dragState leaves 4; ItemCollapseAnimator sets it to 1 when it
        // starts.
        if (listView2.dragState != 4) {
            cancel();
            return;
        }

        // Blends start and end by the eased fraction: fraction 0.25, start 10, end 50 gives 20.
        listView2.dragDeltaY = (int) (aguemt2 * endPos + (1.0f - aguemt2)
                * startPos);
        listView2.floatLocation.y = listView2.touchY - listView2.dragDeltaY;
        listView2.updateFloatView(true);
    }

}
