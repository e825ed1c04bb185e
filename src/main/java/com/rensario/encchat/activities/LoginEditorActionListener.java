/*
 * Triggers attemptLogin from a keyboard editor action, but only while the login button is enabled,
 * so a disabled button also blocks keyboard submits.
 */
package com.rensario.encchat.activities;

import android.view.KeyEvent;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
	
	private final UserLoginActivity activity;

	
	LoginEditorActionListener(UserLoginActivity activity){
		this.activity = activity;
	}
	
	

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
		if (this.activity.loginButton.isEnabled()) {
			this.activity.attemptLogin();
		}
		return false;
	}
	
}
