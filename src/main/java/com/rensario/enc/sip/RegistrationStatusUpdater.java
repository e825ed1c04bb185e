/*
 * Turns a SIP registration status string into the matching message in the call screen's status
 * text.
 */
package com.rensario.enc.sip;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class RegistrationStatusUpdater implements Runnable {
    final OutGoingCallActivity activity;
    final String status;

    RegistrationStatusUpdater(OutGoingCallActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        // Any status not matched below keeps this blank text, so the view is cleared rather than
        // left with the previous message; this includes a failed registration while offline.
        String statusText = new String();
        // Matching ignores case, so "registrationok" is handled like "RegistrationOk".
        if (this.status.equalsIgnoreCase("RegistrationOk")) {
            statusText = this.activity.getResources().getString(R.string.call_text_registration_successful);
        } else if (this.status.equalsIgnoreCase("RegistrationFailed")) {
            if (Validator.isNetworkConnected(this.activity.getApplicationContext())) {
                statusText = this.activity.getResources().getString(R.string.call_text_registration_failed);
            }
        } else if (this.status.equalsIgnoreCase("RegistrationProgress")) {
            statusText = this.activity.getResources().getString(R.string.call_text_registration_progress);
        }
        this.activity.statusCallText.setText(statusText);
    }
}
