package com.rensario.enc.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each received broadcast registers a new CallStateListener for call-state changes with
		// the telephony service.
		telephony.listen(new CallStateListener(this, context), PhoneStateListener.LISTEN_CALL_STATE);
	}

}
