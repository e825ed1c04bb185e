package com.rensario.encchat.app;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.util.AppLogger;

/*
 * sends the received verification code to the verification screen after a 2 second delay
 */
class SmsVerificationRunnable implements Runnable {

	final SmsReceiver smsReceiver;
	final String smsCode;
	final Context context;

	/**
	 * The message argument is stored as the verification code.
	 */
	SmsVerificationRunnable(SmsReceiver sr, String message, Context c) {
		this.smsReceiver = sr;
		this.smsCode = message;
		this.context = c;
	}

	@Override
	public void run() {
		AppLogger.logInfo("SmsReceiver", "run");
		
		// delay 2 secs to process to next step
		try {
			// This blocks the thread for two seconds, so run it off the UI thread. An interrupt is
			// ignored and the broadcast is still sent.
			Thread.sleep(2 * 1000);
		} catch (Exception e) {
		}
		
		try {
			
			final Bundle bundle = new Bundle();
			bundle.putString("CODE", smsCode);
			
			// notify VerifyCode
			LocalBroadcastHelper.getInstance().sendBroadcast(
				context,
				VerifyCode.AUTOFILL_ACTION,
				bundle
			);
			
		} catch (Exception e) {
			// A failed broadcast is only logged and never rethrown.
			AppLogger.logError("SmsReceiver", "Exception:e:" + e);
		}
		
		// Logged whether or not the broadcast succeeded.
		AppLogger.logInfo("SmsReceiver", "sendBroadcast:" + smsCode);
		
	}
	
}
