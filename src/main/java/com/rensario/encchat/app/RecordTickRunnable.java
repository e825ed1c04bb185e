/*
 * UI-thread tick of the recording timer. It adds 1000 ms to the activity's timePassed and passes
 * the total to formatTime.
 */
package com.rensario.encchat.app;

class RecordTickRunnable implements Runnable {

    final RecordTimerTask task;

    RecordTickRunnable(RecordTimerTask recordTimerTask) {
        super();
        task = recordTimerTask;
    }

    public void run() {
        task.listener.activity.timePassed = task.listener.activity.timePassed + 1000;
        task.listener.activity.formatTime(task.listener.activity.timePassed);
    }
}
