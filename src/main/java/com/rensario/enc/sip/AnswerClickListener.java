/*
 * Answer-button handler for the incoming-call dialog: clears the call notification, then answers
 * if CallManager still has a listener, else relaunches the dialog.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class AnswerClickListener implements DialogInterface.OnClickListener {
	final IncomingCallDialog dialog;

	AnswerClickListener(IncomingCallDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.cancelCallNotification();
		if (CallManager.getInstance(dialog).getListener() != null) {
			dialog.answerFromDialog();
		} else {
			dialog.relaunchDialog();
		}
	}
}
