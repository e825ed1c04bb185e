/*
 * Shows the verification screen's loading dialog when run; like other view changes, it belongs on
 * the UI thread.
 */
package com.rensario.encchat.celcom;

class StopCountdownRunnable implements Runnable {
	final CelcomVerificationCodeActivity activity;
	
	StopCountdownRunnable(CelcomVerificationCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog.showDialog();
	}
}
