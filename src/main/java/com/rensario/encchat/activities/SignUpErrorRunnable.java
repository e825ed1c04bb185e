/*
 * Hides the sign-up progress, then shows an info dialog with the connection message.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class SignUpErrorRunnable implements Runnable {
	final UserSignUpActivity activity;

	SignUpErrorRunnable(UserSignUpActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.hideProgress();
		Validator.showInfoDialog(this.activity,
				R.string.has_connection_message);
	}
}
