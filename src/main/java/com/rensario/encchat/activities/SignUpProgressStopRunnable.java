/*
 * Dismisses the sign-up activity's progress dialog, which must already be created when this runs.
 */
package com.rensario.encchat.activities;

class SignUpProgressStopRunnable implements Runnable {
	
	private final UserSignUpActivity activity;

	SignUpProgressStopRunnable(UserSignUpActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {		
		
		this.activity.progressDialog.dismissDialog();		
	}	
}
