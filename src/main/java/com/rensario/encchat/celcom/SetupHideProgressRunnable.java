/*
 * Closes the profile setup screen's loading dialog; as a view change it must run on the main
 * thread.
 */
package com.rensario.encchat.celcom;

class SetupHideProgressRunnable implements Runnable {
	final CelcomSetupProfileActivity activity;
	
	SetupHideProgressRunnable(CelcomSetupProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog.dismissDialog();
	}
}
