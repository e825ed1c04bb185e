/*
 * Bridges the activation runner's outcome back to the login activity. Success calls
 * onLoginSuccess, and an error passes the masking id given at construction plus the error code to
 * onLoginFailed.
 */
package com.rensario.encchat.activities;

import android.app.Activity;

import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;

class ActivationCallback extends ActivationRunner {
	final UserLoginActivity activity2;
		ActivationCallback(UserLoginActivity activity2, Activity activity, ActivationAction action, String maskingId) {
			super(activity, action);
			this.activity2 = activity2;
			// Kept so the failure path can report which masking id the activation was attempted
			// with.
			message = maskingId;
		}

		final String message;

		@Override
		public void onActivated() {
			this.activity2.onLoginSuccess();	
		}

		@Override
		public void onError(int errorCode) {
			this.activity2.onLoginFailed(message, errorCode);
		}
	}
