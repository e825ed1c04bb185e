/*
 * Saves the passcode locally, then creates a CelcomProfileHelper with the activity as its
 * listener, stores it on the activity and starts the pass-code upload.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.util.AppLogger;

class ProfileSetupRunnable implements Runnable {
	final String code;
	final CelcomSetupProfileActivity activity;
	
	ProfileSetupRunnable(CelcomSetupProfileActivity activity, String code) {
		this.activity = activity;
		this.code = code;
	}
	
	@Override
	public void run() {
		try {
			CelcomProfileHelper.saveProfile(activity, this.code);
			activity.registrationTask = new CelcomProfileHelper(activity);
			activity.registrationTask.setListener(activity);
			activity.registrationTask.startUploadPassCode(activity);
		}
		catch (Exception e) {
			AppLogger.logException(CelcomSetupProfileActivity.logTag, e);
		}
	}
}
