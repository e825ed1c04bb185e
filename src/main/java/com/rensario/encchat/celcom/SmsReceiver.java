/*
 * Broadcast receiver for the verification screen. It reads the message body and sender from the
 * intent extras, logs the sender, and parses the OTP on a new background thread.
 */
package com.rensario.encchat.celcom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;

class SmsReceiver extends BroadcastReceiver {
	final CelcomVerificationCodeActivity activity;
	
	SmsReceiver(CelcomVerificationCodeActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        final String msg_text = bundle.getString("MESSAGE");
        final String msg_from = bundle.getString("ADDRESS");
        
        AppLogger.logInfo(CelcomVerificationCodeActivity.logTag, String
                .format("Receive message from: %s", msg_from));
        
        // Parsing runs on its own thread so that onReceive, which runs on the main thread, returns
        // quickly.
        Runnable dispatch = new SmsDispatchRunnable(this, msg_from, msg_text);
        Thread bgThread = new Thread(dispatch);
        bgThread.start();
    }
}
