/*
 * Runs the UI-thread half of the call timer: it computes the milliseconds since the task's
 * startTime and writes them, formatted by CallManager, into the view.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.widget.TextView;

class CallTimerUpdater implements Runnable {
    final Activity activity;
    final CallTimerTask timerTask;
    final TextView view;

    CallTimerUpdater(CallTimerTask timerTask, Activity activity, TextView view) {
        this.timerTask = timerTask;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // Reads startTime from the task on every run. For example, a start 95,000 ms ago passes
        // 95,000 to formatDuration.
        long elapsed = System.currentTimeMillis() - this.timerTask.startTime;
        CallManager callManager = CallManager.getInstance(this.activity.getApplicationContext());
        this.view.setText(callManager.formatDuration(elapsed));
    }
}
