/*
 * Login button handler that throttles taps using the activity's loginTimestamp. It sets the
 * offline manager's pending lock before each accepted login attempt.
 */
package com.rensario.encchat.activities;

import android.os.SystemClock;
import android.view.View;

import com.rensario.encchat.app.OfflineManager;

class LoginClickListener implements View.OnClickListener {
	
	private final UserLoginActivity activity;
	
	LoginClickListener(UserLoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		
		// ignore repeated taps within one second
		if (SystemClock.elapsedRealtime()
				- this.activity.loginTimestamp >= 1*1000) {
			
			OfflineManager.getInstance(this.activity).setPendingLock(true);
			this.activity.attemptLogin();
			// Stamped after attemptLogin returns, so a tap 800 ms later gives a difference under
			// 1000 and is ignored.
			this.activity.loginTimestamp = SystemClock.elapsedRealtime();
		}		
	}
	
}
