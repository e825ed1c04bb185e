package com.rensario.encchat.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the login screen's two fields: the button is enabled only while both hold valid input.
 */
class LoginInputWatcher implements TextWatcher {

	private final UserLoginActivity activity;

	LoginInputWatcher(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.activity.loginButton.setEnabled(this.activity.isInputValid());
	}
}
