/*
 * Broadcast receiver that registers a fresh CallStateListener with the telephony service for
 * call-state changes on every broadcast it receives.
 */
package com.rensario.enc.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneState extends BroadcastReceiver {

	/**
	 * Static so the listener outlives a single receiver instance and a later broadcast can still
	 * unregister it.
	 */
	private static PhoneStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each received broadcast replaces the previously registered CallStateListener for
		// call-state changes with the telephony service.
		if (listener != null) {
			telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		listener = new CallStateListener(this, context);
		telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

}
