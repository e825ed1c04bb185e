/*
 * Broadcast receiver for incoming SMS. It first forwards the joined message text and sender
 * locally as BRC_ON_SMS_RECEIVE, then checks whether the text is a verification message. The check
 * needs a stored country code and text that contains the verify_sms template prefix. The rest of
 * the text must then match the stored digit before SmsVerificationRunnable is started on a new
 * thread.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

public class SmsReceiver extends BroadcastReceiver {
	public static final String PDUS_KEY = "pdus";
	private String TAG = "SmsReceiver";
	private String senderAddress;

	private void handleSmsIntent(final Context context, final Intent intent) {
		final Bundle bundle = intent.getExtras();
		final Object[] pdus = (Object[]) bundle.get("pdus");
		String message = "";
		String address = null;
		// Parts are joined with a newline after each body, and the address kept is the last
		// part's.
		for (int i = 0; i < pdus.length; ++i) {
			final SmsMessage sm = SmsMessage.createFromPdu((byte[]) pdus[i]);
			final String body = sm.getMessageBody().toString();
			address = sm.getOriginatingAddress();
			message = String.valueOf(message) + body + "\n";
		}
		final Bundle params = new Bundle();
		params.putString("MESSAGE", message);
		params.putString("ADDRESS", address);
		// This broadcast is sent before any of onReceive's checks, so it goes out even without a
		// stored country code.
		LocalBroadcastHelper.getInstance().sendBroadcast(context, "BRC_ON_SMS_RECEIVE", params);
	}

	public void onReceive(final Context context, final Intent intent) {
		this.handleSmsIntent(context, intent);
		AppLogger.logInfo("SMSREceiver", "onReceive:" + intent);
		final AppPreferences prefs = AppPreferences.initInstance(context);
		if (prefs == null) {
			return;
		}
		final String countryCallCode = prefs.getCountryCode();
		if (countryCallCode == null || countryCallCode.length() <= 0) {
			return;
		}
		final Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		final Object[] pduArray = (Object[]) bundle.get("pdus");
		context.getContentResolver();
		String message = "";
		for (int i = 0; i < pduArray.length; ++i) {
			final SmsMessage sm = SmsMessage.createFromPdu((byte[]) pduArray[i]);
			final String body = sm.getMessageBody().toString();
			this.senderAddress = sm.getOriginatingAddress();
			message = String.valueOf(message) + body + "\n";
		}
		// The prefix is the template with [CODE] removed. For a template "Code [CODE]" the prefix
		// is "code ", and the text "Code 1234\n" leaves "1234" after the replace and trim.
		final String prefix = context.getResources().getString(R.string.verify_sms).replace("[CODE]", "").toLowerCase();
		AppLogger.logInfo(this.TAG, "sms_keyword : " + prefix);
		try {
			if (message.toLowerCase().contains(prefix)) {
				final String digit = message.toLowerCase().replace(prefix, "").trim();
				if (!digit.equalsIgnoreCase(prefs.getDigit())) {
					return;
				}
				new Thread(new SmsVerificationRunnable(this, digit, context)).start();
			}
		} catch (Exception ex) {
			AppLogger.logError("SmsReceiver", "EE:" + ex);
		}
	}
}
