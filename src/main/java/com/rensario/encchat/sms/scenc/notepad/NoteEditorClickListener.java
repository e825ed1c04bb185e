/*
 * View click handler that forwards every click to confirmDiscard on the NoteEditor passed to its
 * constructor.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.view.View;

class NoteEditorClickListener implements View.OnClickListener {
	final NoteEditor noteEditor;

	NoteEditorClickListener(NoteEditor noteEditor) {
		this.noteEditor = noteEditor;
	}

	public void onClick(View v) {
		noteEditor.confirmDiscard();
	}
}
