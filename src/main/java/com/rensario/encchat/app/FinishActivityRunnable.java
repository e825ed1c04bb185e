/*
 * Finishes the verify activity held by the CountdownHandler. It is run on the UI thread when the
 * countdown times out.
 */
package com.rensario.encchat.app;

class FinishActivityRunnable implements Runnable {

    final CountdownHandler handler;

    FinishActivityRunnable(CountdownHandler countdownHandler) {
        super();
        handler = countdownHandler;
    }

    public void run() {
        handler.activity.finish();
    }
}
