/*
 * Puts the given text into the activity's verification code field; because it touches a view, it
 * must run on the UI thread.
 */
package com.rensario.encchat.celcom;

class SetCodeTextRunnable implements Runnable {
	final String text;
	final CelcomVerificationCodeActivity activity;
	
	SetCodeTextRunnable(CelcomVerificationCodeActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void run() {
		this.activity.verifyCodeField.setText(text);
	}
}
