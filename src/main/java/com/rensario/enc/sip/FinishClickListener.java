/*
 * Dialog button handler that ignores which button was pressed and simply calls finish on the
 * IncomingCallDialog.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final IncomingCallDialog dialog;

	FinishClickListener(IncomingCallDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.finish();
	}
}
