/*
 * Timer task that pumps the manager's SIP core by calling iterate on every tick; exceptions are
 * caught so one failing tick does not end the Timer's thread.
 */
package com.rensario.enc.sip;

import java.util.TimerTask;

/**
 * Iterate timer task
 */
class IterateTask extends TimerTask {
    final SipManager manager;

    IterateTask(SipManager linphoneManager) {
        this.manager = linphoneManager;
    }

    @Override
    public void run() {
        try {
            this.manager.core.iterate();
        } catch (Exception e) {

        }
    }
}
