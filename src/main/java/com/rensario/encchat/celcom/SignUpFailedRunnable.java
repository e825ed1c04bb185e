/*
 * Closes the sign-up screen's loading dialog, then shows the registration-failed info dialog; both
 * are UI calls, so it runs on the main thread.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class SignUpFailedRunnable implements Runnable {
	final CelcomSignUpActivity activity;
	
	SignUpFailedRunnable(CelcomSignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog.dismissDialog();
		Validator.showInfoDialog(activity, R.string.call_text_registration_failed);
	}
}
