/*
 * Activation runner for sign-up. Success hands the application context to the sign-up activity's
 * handleActivationState, and any error, whatever its code, calls showActivationFailed.
 */
package com.rensario.encchat.activities;

import android.app.Activity;

import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;

class SignUpActivationCallback extends ActivationRunner {

	private final UserSignUpActivity activity;

	SignUpActivationCallback(UserSignUpActivity activity,
			Activity activity2, ActivationAction action) {
		super(activity2, action);		
		this.activity = activity;
	}

	@Override
	public void onActivated() {
		this.activity.handleActivationState(this.activity.getApplicationContext());
		
	}

	@Override
	public void onError(int errorCode) {
		this.activity.showActivationFailed();
	}
	
}
