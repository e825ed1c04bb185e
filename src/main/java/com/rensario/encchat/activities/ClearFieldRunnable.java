/*
 * Runnable that empties the login activity's password field when run.
 */
package com.rensario.encchat.activities;

class ClearFieldRunnable implements Runnable {
	
	private final UserLoginActivity activity;
	
	ClearFieldRunnable(UserLoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.passwordField.setText("");
	}
}
