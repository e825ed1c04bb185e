/*
 * Timer task that asks the verification screen to show its timeout dialog when it fires.
 */
package com.rensario.encchat.celcom;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
	final CelcomVerificationCodeActivity activity;
	
	CountdownTask(CelcomVerificationCodeActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.showTimeoutDialog();
	}
}
