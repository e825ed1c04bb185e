/*
 * Runs on the UI thread when the number check fails. It hides the phone screen's loading screen
 * first, then shows the has_connection_message dialog.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class PhoneCheckErrorRunnable implements Runnable {
    final PhoneNumberCheckRunnable task;
    
    PhoneCheckErrorRunnable(final PhoneNumberCheckRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        this.task.activity.hideLoading();
        Validator.showInfoDialog(this.task.activity, R.string.has_connection_message);
    }
}
