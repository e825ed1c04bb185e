/*
 * Dialog button handler that deletes the editor's note through deleteNote, then cancels the dialog
 * and finishes the editor, so the delete runs before the activity closes.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.DialogInterface;

class SaveAndExitDialogListener implements DialogInterface.OnClickListener{
	
	final com.rensario.encchat.sms.scenc.notepad.NoteEditor noteEditor;

	SaveAndExitDialogListener(com.rensario.encchat.sms.scenc.notepad.NoteEditor noteEditor) {
		this.noteEditor = noteEditor;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		noteEditor.deleteNote();
		dialog.cancel();
		noteEditor.finish();
	}
}
