/*
 * Dialog button handler that dismisses the dialog and nothing else, so no cancel listener runs and
 * the editor stays open.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
	
	final com.rensario.encchat.sms.scenc.notepad.NoteEditor noteEditor;

	DismissDialogListener(com.rensario.encchat.sms.scenc.notepad.NoteEditor noteEditor) {
		this.noteEditor = noteEditor;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
