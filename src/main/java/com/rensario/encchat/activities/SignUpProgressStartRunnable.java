/*
 * Shows the sign-up progress dialog after calling disableCancelOnTouchOutside on it.
 */
package com.rensario.encchat.activities;

class SignUpProgressStartRunnable implements Runnable {
	
	private final UserSignUpActivity activity;

	SignUpProgressStartRunnable(UserSignUpActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.progressDialog.disableCancelOnTouchOutside();
		this.activity.progressDialog.showDialog();
	}	
}
