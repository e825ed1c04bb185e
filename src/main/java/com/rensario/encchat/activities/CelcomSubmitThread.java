/*
 * Runs the profile helper's number validity check for the given number inside this thread's run
 * method. The helper is built from the sign-up activity's application context.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.celcom.CelcomProfileHelper;

class CelcomSubmitThread extends Thread {
	
	private final UserSignUpActivity activity;
	private final String number;

	CelcomSubmitThread(UserSignUpActivity activity, String number){		
		this.activity = activity;		
		this.number = number;
	}
	
	@Override
	public void run(){
		
		new CelcomProfileHelper(this.activity.appContext)
		.isNumberValid(this.number);
	}
}
