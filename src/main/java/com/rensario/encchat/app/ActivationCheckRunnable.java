/*
 * Runs on a worker thread and does two things in order. If the activity still exists and checking
 * is not skipped, it starts an activation check through ActivationRunner. It then waits ten
 * seconds and asks the Logger singleton to submit its first log. The activity is read from the
 * weak reference once, before the wait, and that same reference decides whether the second step
 * runs.
 */
package com.rensario.encchat.app;

import android.app.Activity;

import com.drasarex.sdk.log.Logger;

import java.lang.ref.WeakReference;

import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;

class ActivationCheckRunnable implements Runnable {

    // A weak reference lets the activity be garbage
    // collected when it is recreated due to a
    // configuration change.
    private WeakReference<Activity> activityRef;
    /**
     * When true, run() skips the activation check but still waits and submits the log.
     */
    private boolean skipCheck = false;

    public ActivationCheckRunnable(Activity a, boolean skip) {
        activityRef = new WeakReference<Activity>(a);
        skipCheck = skip;
    }

    private void refreshLicense(Activity activity) {
        Logger logger = null;
        try {
            logger = Logger.getInstance();
            logger.submitFirstLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkActivation(Activity activity) {
        if (!skipCheck) {
            //start check
            ActivationRunner runner = new ActivationRunner(activity, ActivationAction.CHECK);
            runner.start2();
        }
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        if (activity != null) {
            checkActivation(activity);
        }
        try {
            // Blocks the calling thread for 10 * 1000 = 10,000 ms; an interrupt just ends the wait
            // early and the log step still follows.
            Thread.sleep(10 * 1000);
        } catch (InterruptedException e) {
        }
        if (activity != null) {
            refreshLicense(activity);
        }
    }
}
