/*
 * Drives a frame-by-frame animation on the list's message queue. start records the time, calls
 * onStart, and posts itself. Each run computes progress as elapsed milliseconds over duration and
 * calls onUpdate with the raw and eased fractions. It reposts itself until progress reaches 1,
 * then makes a final onUpdate(1, 1) and calls onStop. cancel stops further frames without calling
 * onStop.
 */
package com.rensario.android.dslv;

import android.os.SystemClock;

class SmoothAnimator implements Runnable {
    final DragSortListView listView;
    protected long startTime;
    private float duration;
    private float accelFraction;
    private float accelCoeff;
    private float decelCoeff;
    private float linearScale;
    private float linearOffset;
    private boolean cancelled;

    public SmoothAnimator(DragSortListView list, float accelFraction, int duration) {
        listView = list;
        this.accelFraction = accelFraction;
        this.duration = duration;
        // The coefficients join a quadratic ramp-up, a straight middle and a quadratic ramp-down
        // without a jump: with accelFraction 0.25, both branches give 0.1667 at 0.25, and the
        // middle gives 0.5 at 0.5.
        float f = 2.0f * accelFraction;
        decelCoeff = (1.0f / (f * (1.0f - accelFraction)));
        accelCoeff = decelCoeff;
        linearOffset = (accelFraction / ((accelFraction - 1.0f) * 2.0f));
        linearScale = (1.0f / (1.0f - accelFraction));
    }

    public float ease(float fraction) {
        if (fraction < accelFraction) {
            return accelCoeff * fraction * fraction;
        } else if (fraction < 1.0f - accelFraction) {
            return linearOffset + linearScale * fraction;
        } else {
            return 1.0f - decelCoeff * (fraction - 1.0f) * (fraction - 1.0f);
        }
    }

    public void onStart() {
        // default implementation is empty
    }

    public void onUpdate(float fraction, float smoothFraction) {
        // default implementation is empty
    }

    public void onStop() {
        // default implementation is empty
    }

    public void start() {
        // startTime is set before onStart, so subclasses can read or reset it from their hooks.
        startTime = SystemClock.uptimeMillis();
        cancelled = false;
        onStart();
        listView.post(this);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (!cancelled) {
            final long uptime = SystemClock.uptimeMillis();
            float progress = (uptime - startTime) / duration;
            if (progress >= 1.0f) {
                onUpdate(1.0f, 1.0f);
                onStop();
            } else {
                onUpdate(progress, ease(progress));
                listView.post(this);
            }
        }
    }
}
