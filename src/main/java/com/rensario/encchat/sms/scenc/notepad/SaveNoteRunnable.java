/*
 * Saves the editor's text as a note through the content resolver and then closes the editor.
 * Non-blank text is passed through encryptText; blank text only posts a toast through
 * NothingToSaveRunnable on the UI thread. The target URI comes from the intent's "uri" extra,
 * given either as a string or as a Uri object. In mode 1 a new row is inserted first and its URI
 * kept in noteEditor.noteUri. The row then gets a new modified time, with title and note both set
 * to the processed text.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.ContentValues;
import android.net.Uri;

import com.rensario.encchat.util.AppLogger;

class SaveNoteRunnable implements Runnable {
	
	final NoteEditor noteEditor;
	
	SaveNoteRunnable(NoteEditor noteEditor)
	{
		this.noteEditor = noteEditor;
	}
		public void run() {
			AppLogger.logInfo("NoteEditor",
					"saveNote:mText.getText1:"
							+ noteEditor.editor + "-");
			AppLogger.logInfo("NoteEditor",
					"saveNote:mText.getText2:"
							+ noteEditor.editor.getText().length() + "-");

			AppLogger.logInfo("NoteEditor",
					"saveNote:mText.getText3:"
							+ noteEditor.editor.getText().toString().length() + "-");

			AppLogger.logInfo("NoteEditor",
					"saveNote:mText.getText4:"
							+ noteEditor.editor.getText().toString().length() + "-");

			String wholeMessage = "";
			// Blank or whitespace-only text skips encryptText and leaves wholeMessage empty, which
			// leads to the toast branch.
			if (!noteEditor.editor.getText().toString().trim().equals("")) {
				wholeMessage = noteEditor.encryptText(noteEditor.editor.getText()
						.toString());
			} else {
				wholeMessage = "";
			}

			int length = wholeMessage.length();

			if (length == 0) {

				noteEditor.runOnUiThread(new NothingToSaveRunnable(this));

			} else {

				Uri realUri = null;

				// A string extra is parsed; otherwise the extra is read from the extras bundle as
				// a Uri object.
				if (noteEditor.getIntent().getStringExtra("uri") != null) {
					String uri = noteEditor.getIntent().getStringExtra("uri");
					realUri = Uri.parse(uri);
				} else {
					realUri = (Uri) noteEditor.getIntent().getExtras().get("uri");
				}

				System.out.println("Uri: " + realUri);

				// The insert passes no values, so the provider fills in created and modified
				// times, an untitled title and an empty note.
				if (noteEditor.mode == 1) {					
					noteEditor.noteUri = noteEditor.getContentResolver().insert(realUri, null);
				}

				// When noteUri is still null nothing is written and the editor just finishes.
				if (noteEditor.noteUri == null) {

					noteEditor.finish();

				} else {
					noteEditor.cursor = noteEditor.managedQuery(noteEditor.noteUri, NoteEditor.PROJECTION,
							null, null, null);
					
					ContentValues values = new ContentValues();

					Long now = Long.valueOf(System.currentTimeMillis());

					values.put(NotePad.MODIFIED_DATE, now);

					if (noteEditor.mode == 1) {

						// Title is cut to at most 30 characters, at the last space if longer
						String title = wholeMessage.substring(0,
								Math.min(30, length));

						if (length > 30) {

							// For a 45-character message whose last space within the first 30
							// characters is at index 22, title becomes its first 22 characters;
							// with no such space after index 0 all 30 stay.
							int lastSpace = title.lastIndexOf(' ');

							if (lastSpace > 0) {

								title = title.substring(0, lastSpace);
							}
						}
						
						try {
							AppLogger.logInfo("NoteEditor", "saveNote:"
									+ title+ "---");
							values.put(NotePad.TITLE, title);
						} catch (Exception ex)	{
							ex.printStackTrace();
						}

					}

					// Any exception from the update is caught and ignored, and the editor finishes
					// either way.
					try {

						AppLogger.logInfo("NoteEditor", "saveNote2:"
								+ wholeMessage + "---");
						values.put(NotePad.TITLE, wholeMessage);
						values.put(NotePad.NOTE, wholeMessage);
						
						noteEditor.getContentResolver().update(noteEditor.noteUri, values, null,
								null);
					} catch (Exception e) {

					}
					noteEditor.finish();
				}
			}

		}

}
