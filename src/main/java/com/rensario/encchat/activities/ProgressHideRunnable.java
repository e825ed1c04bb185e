/*
 * Dismisses the login activity's progress dialog when run, doing nothing if the dialog was never
 * created.
 */
package com.rensario.encchat.activities;

class ProgressHideRunnable implements Runnable {
	
	private final UserLoginActivity activity;
	
	ProgressHideRunnable(UserLoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (this.activity.progressDialog != null){
			this.activity.progressDialog.dismissDialog();
		}
	}
}
