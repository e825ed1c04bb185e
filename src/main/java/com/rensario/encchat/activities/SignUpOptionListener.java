/*
 * Reacts to the sign-up mode choice: mode 2 enables the logger and starts sign-up, mode 1 only
 * disables the logger, and any other mode does nothing.
 */
package com.rensario.encchat.activities;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.ui.emoji.ModeSelectionListener;

class SignUpOptionListener implements ModeSelectionListener {

	private final UserSignUpActivity activity;

	SignUpOptionListener(UserSignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onModeSelected(int mode) {
		if (mode == 2) {
			Logger.getInstance().enable();
			this.activity.startSignUp();
		}else if(mode == 1){
			Logger.getInstance().disable();
		}
	}
}
