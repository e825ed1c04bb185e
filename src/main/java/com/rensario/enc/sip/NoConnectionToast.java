/*
 * Runnable for the incoming-call screen that shows the short no_connection_call_again toast only
 * if Validator reports no network at the moment it runs.
 */
package com.rensario.enc.sip;

import android.widget.Toast;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class NoConnectionToast implements Runnable {
	final IncomingCallActivity activity;

	NoConnectionToast(IncomingCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!Validator.isNetworkConnected(activity.getApplicationContext())) {
			Toast.makeText(activity.getApplicationContext(), R.string.no_connection_call_again, Toast.LENGTH_SHORT).show();
		}
	}
}
