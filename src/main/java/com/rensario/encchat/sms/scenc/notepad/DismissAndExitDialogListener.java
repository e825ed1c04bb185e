/*
 * Dialog button handler that dismisses the dialog and then finishes the NoteEditor activity it was
 * built with.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.DialogInterface;

class DismissAndExitDialogListener implements DialogInterface.OnClickListener{
	
	final NoteEditor noteEditor;

	DismissAndExitDialogListener( NoteEditor noteEditor) {
		this.noteEditor = noteEditor;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		noteEditor.finish();
	}
}
