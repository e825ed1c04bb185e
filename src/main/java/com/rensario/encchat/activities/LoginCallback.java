/*
 * Backup listener for login: on completion it checks the connection, starts the login worker,
 * hides progress and opens phone verification, in that order. On error it reinitialises app
 * services and reports failure with an empty masking id and code 25776.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.model.BackupListener;

class LoginCallback implements BackupListener {
	
	final UserLoginActivity activity;
	
	
	LoginCallback(UserLoginActivity activity){
		this.activity = activity;
	}

		@Override
		public void onComplete() {
			this.activity.checkConnectionAndShow();
			this.activity.startLoginWorker();
			this.activity.dismissProgress();
			this.activity.goToPhoneVerification();
		}

		@Override
		public void onError(String message) {			
			AppUtils.initServices(activity);
			
			this.activity.onLoginFailed("",
					25776);
		}

		
}
