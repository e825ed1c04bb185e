/*
 * Timer task for recording that moves each tick onto the UI thread through RecordTickRunnable.
 * RecordToggleListener schedules it every 1000 ms.
 */
package com.rensario.encchat.app;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {

    final RecordToggleListener listener;

    RecordTimerTask(RecordToggleListener recordToggleListener) {
        super();
        listener = recordToggleListener;
    }

    public void run() {
        listener.activity.runOnUiThread(new RecordTickRunnable(this));
    }
}
