/*
 * Timer task that, on each run, logs only while its owner's stored context is still available.
 */
package com.rensario.encchat.app.timedelete;

import com.rensario.encchat.util.AppLogger;

import java.util.TimerTask;

class TimedDeleteTask extends TimerTask {final TimedDeleteLogic owner;
    TimedDeleteTask(TimedDeleteLogic m) {owner = m;}
    @Override
    public void run() {
        if (owner.store.getContext() != null) {
            AppLogger.logInfo("TimedDeleteMessageLogic", "run");

        }
    }
}
