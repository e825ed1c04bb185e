/*
 * Activation runner for free-trial sign-up. On success it marks activation in preferences, logs it
 * and notifies the helper's listener. On error it logs the error mode and reports failure.
 */
package com.rensario.encchat.celcom;

import android.app.Activity;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;

class FreeTrialCallback extends ActivationRunner {
	final CelcomProfileHelper helper;
	
	FreeTrialCallback(CelcomProfileHelper helper, Activity activity, ActivationAction action) {
		super(activity, action);
		this.helper = helper;
	}

	@Override
	public void onActivated() {
		AppPreferences pref = AppPreferences.initInstance(this.helper.context);
		// The activated flag is written before the listener fires, so a listener that reads
		// preferences sees the new state.
		pref.setActivatedSuccessfully(true);
		Logger.getInstance().logCritical("CelcomProfileUtils", "SIGNUP", "Sign up successful", "MASKINGID", AppSettings.getActivationKey());
		if (helper.listener != null) {
			helper.listener.onSuccess();
		}
	}

	@Override
	public void onError(int errorMode) {
		Logger.getInstance().logInfo("CelcomProfileUtils", "SIGNUP", "Sign up failed, reason: error mode: " + errorMode, "MASKINGID", AppSettings.getActivationKey());
		if (helper.listener != null) {
			helper.listener.onFailure();
		}
	}

}
