/*
 * Closes the setup screen's loading dialog, then shows an info dialog with the connection message;
 * both are UI calls, so it must run on the UI thread.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class SetupConnectedRunnable implements Runnable {
	final CelcomSetupProfileActivity activity;
	
	SetupConnectedRunnable(CelcomSetupProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog.dismissDialog();
		Validator.showInfoDialog(activity, R.string.has_connection_message);
	}
}
