/*
 * Passes a received SMS sender and body to the verification screen's OTP parser, on whatever
 * thread runs it.
 */
package com.rensario.encchat.celcom;

class SmsDispatchRunnable implements Runnable {
	final String address;
	final String message;
	final SmsReceiver receiver;
	
	SmsDispatchRunnable(SmsReceiver receiver, String address, String message) {
		this.receiver = receiver;
		this.address = address;
		this.message = message;
	}
	
	@Override
	public void run() {
		this.receiver.activity.parseOtpFromMessage(this.address, this.message);
	}
}
