/*
 * Handles keys for the recording dialog: Back closes it only while no recording is live.
 */
package com.rensario.encchat.ui.emoji;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RecordKeyListener implements DialogInterface.OnKeyListener {

	RecordKeyListener(VoiceRecordDialog dialog) {
		this.dialog = dialog;
	}

	final VoiceRecordDialog dialog;

	public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Every non-cancelled key-down counts as handled, so no key reaches the dialog's default
		// handling and Back cannot close it mid-recording. Key-up events are left unhandled.
		if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!dialog.recording) {
					dialog.dismissAllowingStateLoss();
				}
				break;
			}
			handled = true;
		}

		return handled;
	}

}
