/*
 * Sets MainActivity.exitPending back to false each time it is run.
 */
package com.rensario.encchat.app;

class ResetPendingRunnable implements Runnable {
        final MainActivity activity;

        ResetPendingRunnable(MainActivity a) {
            activity = a;
        }

        @Override
        public void run() {
            activity.exitPending = false;
        }
    }
