/*
 * Thread that runs the server number check for the given code, so the lookup stays off the calling
 * thread.
 */
package com.rensario.encchat.celcom;

class ProfileSetupThread extends Thread {
	final String code;
	final CelcomSetupProfileActivity activity;
	
	ProfileSetupThread(CelcomSetupProfileActivity activity, String code) {
		this.activity = activity;
		this.code = code;
	}
	
	@Override
	public void run() {
		CelcomProfileHelper helper = new CelcomProfileHelper(this.activity);
		helper.isNumberValid(this.code);
	}
}
