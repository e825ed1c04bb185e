/*
 * A ListView that reports a downward pull. When a vertical over-scroll clamps with scrollY 0
 * during a gesture, it arms a pull. On finger lift it passes the distance from pullStartY to the
 * lift point to the registered OnPullToUpdateListener. onOverScrolled and onTouchEvent share the
 * overScrolling and pullTriggered flags, and a lift clears both, so each lift gives at most one
 * callback.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class PullToUpdateListView extends ListView {
    private static final String logTag = "com.rensario.encchat.appPullToUpdateListView";
    private int activePointer;
    private OnPullToUpdateListener listener;
    private boolean overScrolling;
    protected float pullDistance;
    protected float pullStartY;
    private boolean pullTriggered;
    private boolean touchDown;
    protected float touchUpY;
    /**
     * Copied into pullStartY when a pull is armed. This class only sets it to 0.0, so pullDistance
     * then equals the lift's y, e.g. lifting at y = 240 reports 240.
     */
    protected float initialY = 0.0f;
    public boolean isTouchDown() {
        return this.touchDown;
    }

    public PullToUpdateListView(Context context) {
        super(context);
        this.pullStartY = 0.0f;
        this.touchUpY = 0.0f;
        this.pullDistance = 0.0f;
        this.touchDown = false;
        this.overScrolling = false;
        this.pullTriggered = false;
        this.activePointer = -1;
    }

    public PullToUpdateListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.pullStartY = 0.0f;
        this.touchUpY = 0.0f;
        this.pullDistance = 0.0f;
        this.touchDown = false;
        this.overScrolling = false;
        this.pullTriggered = false;
        this.activePointer = -1;
    }

    public PullToUpdateListView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.pullStartY = 0.0f;
        this.touchUpY = 0.0f;
        this.pullDistance = 0.0f;
        this.touchDown = false;
        this.overScrolling = false;
        this.pullTriggered = false;
        this.activePointer = -1;
    }

    @Override
    public void clearChildFocus(View view) {
        super.clearChildFocus(view);
        // -1 is AdapterView.INVALID_POSITION. When an item is selected, the list takes focus back
        // after a child drops it.
        if (getSelectedItemPosition() != -1) {
            requestFocus();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only the first over-scroll of a gesture is examined; if it is not a vertical clamp at
        // scrollY 0, later over-scrolls in that gesture cannot arm a pull.
        if (!this.overScrolling) {
            this.overScrolling = true;
            if (clampedY && scrollY == 0) {
                this.pullTriggered = true;
                this.pullStartY = this.initialY;
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP; other actions only reach the list
        // handling below.
        switch (event.getAction()) {
            case 0:
                // Reported through isTouchDown.
                this.touchDown = true;
                break;
            case 1:
                this.overScrolling = false;
                this.touchUpY = event.getY();
                // Positive when the finger is lifted below pullStartY; the value is truncated to
                // int for the listener.
                this.pullDistance = this.touchUpY - this.pullStartY;
                // Without a listener the pull is still measured and then cleared, but nothing is
                // called.
                if (this.pullTriggered && this.listener != null) {
                    this.listener.onPull(this, (int) this.pullDistance);
                }
                this.pullTriggered = false;
                break;
        }
        // An empty list consumes every event without passing it to ListView.
        if (getCount() == 0) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Replaces any earlier listener; null turns the callback off.
     */
    public void setOnPullToUpdateListener(OnPullToUpdateListener onPullToUpdateListener) {
        this.listener = onPullToUpdateListener;
    }
}
