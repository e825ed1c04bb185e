/*
 * Calls SipManager.getInstance with the activity and discards the result, so its effect is
 * whatever getInstance does when called.
 */
package com.rensario.encchat.app;

import com.rensario.enc.sip.SipManager;

class SipInitRunnable implements Runnable {
        final MainActivity activity;

        SipInitRunnable(MainActivity a) {
            activity = a;
        }

        @Override
        public void run() {
            SipManager.getInstance(activity);
        }
    }
