/*
 * Dialog button handler that only cancels the dialog; canceling, unlike dismissing, also runs any
 * OnCancelListener set on that dialog.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener{
	
	final com.rensario.encchat.sms.scenc.notepad.NoteEditor noteEditor;

	CancelDialogListener(com.rensario.encchat.sms.scenc.notepad.NoteEditor noteEditor) {
		this.noteEditor = noteEditor;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
