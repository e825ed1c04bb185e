/*
 * Activation runner for the pass-code upload that maps activation success to onSuccess on the
 * helper's listener and any error to onFailure.
 */
package com.rensario.encchat.celcom;

import android.app.Activity;

import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;

class UploadPassCodeCallback extends ActivationRunner {
	final CelcomProfileHelper helper;
	
	UploadPassCodeCallback(CelcomProfileHelper helper, Activity activity, ActivationAction action) {
		super(activity, action);
		this.helper = helper;
	}

	@Override
	public void onActivated() {
		helper.listener.onSuccess();
	}

	/**
	 * The error mode is not passed on; the failure is reported only when a listener is set.
	 */
	@Override
	public void onError(final int errorMode) {
		if (helper.listener != null) {
			helper.listener.onFailure();
		}
	}

}
