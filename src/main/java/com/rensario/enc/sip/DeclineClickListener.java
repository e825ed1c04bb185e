/*
 * Decline-button handler for the incoming-call dialog: clears the call notification first, then
 * has the dialog decline the call.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
	final IncomingCallDialog dialog;

	DeclineClickListener(IncomingCallDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.cancelCallNotification();
		dialog.declineFromDialog();
	}
}
