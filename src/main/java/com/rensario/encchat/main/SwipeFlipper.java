/*
 * Shows one child of a FrameLayout at a time and slides to the neighbouring child on a horizontal
 * fling. Children are gathered into pages when inflation finishes, and the four slide animations
 * are rebuilt from the view's width whenever its size changes. Touches go to a GestureDetector
 * whose FlingGestureListener calls showNext or showPrevious. The move direction is kept in state
 * until the incoming animation ends; then it is cleared and the optional Refreshable is told to
 * refresh.
 */
package com.rensario.encchat.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SwipeFlipper extends FrameLayout implements Animation.AnimationListener {
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int ANIMATION_DURATION = 400;
    private static final int STATE_FORWARD = 1;
    private static final int STATE_BACKWARD = 2;
    /**
     * Starts empty, so showNext and showPrevious do nothing before inflation: with no pages, both
     * index < -1 and index > 0 are false.
     */
    private View[] pages = new View[0];
    private int index = 0;
    private GestureDetector gestureDetector;
    private int width;
    private TranslateAnimation slideInFromRight, slideOutToLeft, slideInFromLeft, slideOutToRight;
    /**
     * 0 when idle; otherwise the direction of the running transition. It blocks another move the
     * same way until onAnimationEnd, but a move the other way is still allowed.
     */
    private int state;
    private Refreshable listener;

    public SwipeFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
    }

    public void showNext() {
        // Uses the animations built in onSizeChanged. For example, three pages at index 1 with no
        // forward move running show page 2, slide page 1 out and set index to 2.
        if (index < pages.length - 1 && state != STATE_FORWARD) {
            pages[index + 1].setVisibility(View.VISIBLE);
            pages[index + 1].startAnimation(slideInFromRight);

            pages[index].startAnimation(slideOutToLeft);
            pages[index].setVisibility(View.GONE);
            index++;
            state = STATE_FORWARD;
        }
    }

    public void showPrevious() {
        if (index > 0 && state != STATE_BACKWARD) {
            pages[index - 1].setVisibility(View.VISIBLE);
            pages[index - 1].startAnimation(slideInFromLeft);

            pages[index].startAnimation(slideOutToRight);
            pages[index].setVisibility(View.GONE);
            index--;
            state = STATE_BACKWARD;
        }
    }

    public void updateVisibility() {
        for (int i = pages.length - 1; i >= 0; i--) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        state = 0;
        if(listener!=null) listener.refresh();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    protected void onFinishInflate() {
        // Child order sets page order, and only the child at index, 0 at first, stays visible.
        int count = getChildCount();
        pages = new View[count];
        for (int i = 0; i < count; i++) {
            pages[i] = getChildAt(i);
        }
        updateVisibility();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Translations are in pixels of the new width. With width 480, the incoming page slides
        // from x 480 to 0 and the outgoing one from 0 to -480.
        width = w;

        slideInFromRight = new TranslateAnimation(width, 0, 0, 0);
        slideInFromRight.setAnimationListener(this);
        slideOutToLeft = new TranslateAnimation(0, -width, 0, 0);

        slideInFromLeft = new TranslateAnimation(-width, 0, 0, 0);
        slideInFromLeft.setAnimationListener(this);
        slideOutToRight = new TranslateAnimation(0, width, 0, 0);

        slideInFromRight.setDuration(ANIMATION_DURATION);
        slideOutToLeft.setDuration(ANIMATION_DURATION);
        slideOutToRight.setDuration(ANIMATION_DURATION);
        slideInFromLeft.setDuration(ANIMATION_DURATION);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returns true so the view keeps getting the rest of a gesture that started on it,
        // which lets a fling over empty space be detected.
        return true;
    }

    public void setCurrentIndex(int index) {
        // Jumps without animation and does no range check. The listener is told only when the
        // index actually changed, so setting 2 while at 2 just re-applies visibility.
        boolean isChanged = this.index!=index;
        this.index = index;
        updateVisibility();
        if(isChanged&&listener!=null) listener.refresh();
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }
}
