/*
 * Handles the result of the verification SMS send. It maps the result code to a log text and
 * always moves the verification activity to the code screen. The text is logged only when the send
 * failed.
 */
package com.rensario.encchat.contact2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.activities.VerificationActivity;

/**
 * Receives the SMS_SENT broadcast that PhoneNumberEntryFragment.onCreate registers.
 */
class SmsSentReceiver extends BroadcastReceiver {
	
    final PhoneNumberEntryFragment owner;

    SmsSentReceiver(PhoneNumberEntryFragment fragment){
        owner = fragment;
    }

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String resultText = "";
		boolean sent = false;
		// getResultCode reads the result attached to the SMS_SENT broadcast.
		AppLogger.logInfo("MainActivity", "sendreceiver:" + getResultCode());
		// The result code decides whether the send is treated as successful
		int resultCode = this.getResultCode();
		switch (resultCode) {
		// -1 is the only code counted as sent. Codes 1 to 4 get their own failure texts, and any
		// other code gets the generic one.
		case -1:
			resultText  = "Send message ";
			sent = true;
			break;
		case 1:
			resultText = (new StringBuilder()).append("Send message ").append(" failed, generic failure").toString();
			break;
		case 2:
			resultText = (new StringBuilder()).append("Send message ").append(" failed, radio is off").toString();
			break;
		case 3:
			resultText = (new StringBuilder()).append("Send message ").append(" failed, null pdu").toString();
			break;
		case 4:
			resultText = (new StringBuilder()).append("Send message ").append(" failed, no service").toString();
			break;
		default:
			resultText  = (new StringBuilder()).append("Send message ").append(" failed, generic failure").toString();
			break;
		}
		((VerificationActivity)owner.host).showVerificationFragment();
		if(!sent)
			AppLogger.logInfo("com.rensario.encchat.app.VerificationCode", resultText);
	    
	}
}
