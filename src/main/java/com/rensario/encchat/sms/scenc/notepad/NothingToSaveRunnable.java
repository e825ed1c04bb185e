/*
 * Shows a short toast with the nothing_to_save string, using the editor held by the
 * SaveNoteRunnable as its context.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class NothingToSaveRunnable implements Runnable {

	final SaveNoteRunnable saveNoteRunnable;

	NothingToSaveRunnable(SaveNoteRunnable saveNoteRunnable) {
		this.saveNoteRunnable = saveNoteRunnable;
	}

	public void run() {
		Toast.makeText(saveNoteRunnable.noteEditor, R.string.nothing_to_save,
				Toast.LENGTH_SHORT).show();

	}
}
