package com.rensario.encchat.activities;

import com.rensario.encchat.app.AppUtils2;
import com.rensario.encchat.app.R;

class SignUpErrorRunnable implements Runnable {
	final UserSignUpActivity activity;

	SignUpErrorRunnable(UserSignUpActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		// Progress is hidden before the connection message dialog is shown.
		this.activity.hideProgress();
		AppUtils2.showInfoDialog(this.activity,
				R.string.has_connection_message);
	}
}
