/*
 * Dismisses the verification screen's loading dialog when run; it must run on the UI thread.
 */
package com.rensario.encchat.celcom;

class StartCountdownRunnable implements Runnable {
	final CelcomVerificationCodeActivity activity;
	
	StartCountdownRunnable(CelcomVerificationCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog.dismissDialog();
	}
}
