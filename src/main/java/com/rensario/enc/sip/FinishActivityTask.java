/*
 * Runnable that closes the given OutGoingCallActivity, so a finish can be posted to another thread
 * or handler.
 */
package com.rensario.enc.sip;

class FinishActivityTask implements Runnable {
    final OutGoingCallActivity activity;

    FinishActivityTask(OutGoingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
