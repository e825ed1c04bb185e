/*
 * After a successful login, resets the application state, records the login/sign-up flag in prefs
 * and starts the login flow, in that order.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.app.AppUtils;

class LoginSuccessRunnable implements Runnable {
		final UserLoginActivity activity;

		LoginSuccessRunnable(UserLoginActivity activity){
			this.activity = activity;
		}

		@Override
		public void run() {
			AppUtils.resetApplicationState(this.activity);			
			this.activity.prefs.setLoginSignup(true);
			this.activity.startLogin();
		}
	}
