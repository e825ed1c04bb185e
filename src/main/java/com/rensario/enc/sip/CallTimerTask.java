/*
 * Timer task that, on each tick, posts a CallTimerUpdater onto the activity's UI thread to redraw
 * the elapsed call time in a TextView. Activity and view are held weakly, so the task does not
 * keep a closed screen alive; once either is collected, ticks do nothing.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class CallTimerTask extends TimerTask {
    private WeakReference<Activity> activityRef;
    /**
     * Reference point for elapsed time in System.currentTimeMillis units, read by CallTimerUpdater
     * on every tick.
     */
    long startTime;
    private WeakReference<TextView> viewRef;

    public CallTimerTask(Activity activity, TextView textView, long startTime) {
        activityRef = new WeakReference(activity);
        viewRef = new WeakReference(textView);
        this.startTime = startTime;
    }

    @Override
    public void run() {
        Activity activity = (Activity) this.activityRef.get();
        TextView textView = (TextView) this.viewRef.get();
        if (activity != null && textView != null) {
            activity.runOnUiThread(new CallTimerUpdater(this, activity, textView));
        }
    }
}
