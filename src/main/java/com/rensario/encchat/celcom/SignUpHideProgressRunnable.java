/*
 * Closes the sign-up screen's loading dialog; as a view change it belongs on the main thread.
 */
package com.rensario.encchat.celcom;

class SignUpHideProgressRunnable implements Runnable {
	final CelcomSignUpActivity activity;
	
	SignUpHideProgressRunnable(CelcomSignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog.dismissDialog();
	}
}
