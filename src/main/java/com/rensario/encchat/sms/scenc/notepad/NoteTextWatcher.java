/*
 * Keeps the editor's menu items in step with the text while it is typed, and does nothing until
 * allMenuItemsReady reports the items exist. In mode 1, item 1 is enabled only while the trimmed
 * text is non-empty. In mode 0, items 0 and 1 are enabled and item 2 disabled, except that text
 * equal to savedContent flips all three, and empty text disables item 1.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.text.Editable;
import android.text.TextWatcher;

class NoteTextWatcher implements TextWatcher {

	final NoteEditor noteEditor;	
	NoteTextWatcher(NoteEditor noteEditor)	{
		this.noteEditor = noteEditor;
	}

	/**
	 * Only ever enables item 1; disabling is left to the other two callbacks.
	 */
	public void afterTextChanged(Editable s) {	
		if (noteEditor.allMenuItemsReady()){
			if (this.noteEditor.mode == 1 && !(noteEditor.editor.getText().toString().trim().equals(""))){
				noteEditor.menuItems[1].setEnabled(true);
			}
		}
	}

	/**
	 * Runs before the edit, so it judges the old text; onTextChanged then sets the state for the
	 * new text.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (noteEditor.allMenuItemsReady()){
			if (noteEditor.mode == 1){
				if (!(noteEditor.editor.getText().toString().trim().equals(""))){
					
					
					noteEditor.menuItems[1].setEnabled(true);
				}
				else
				{
					noteEditor.menuItems[1].setEnabled(false);
				}
			}
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (noteEditor.allMenuItemsReady()){
			if (noteEditor.mode == 0){	
				noteEditor.menuItems[2].setEnabled(false);
				noteEditor.menuItems[0].setEnabled(true);
				noteEditor.menuItems[1].setEnabled(true);
				// Only the editor text is trimmed here, so savedContent must already be trimmed
				// for this to match.
				if (noteEditor.editor.getText().toString().trim().equals(noteEditor.savedContent))
				{
					noteEditor.menuItems[2].setEnabled(true);
					noteEditor.menuItems[0].setEnabled(false);
					noteEditor.menuItems[1].setEnabled(false);
				}
				else if (noteEditor.editor.getText().toString().trim().equals(""))
				{
					noteEditor.menuItems[1].setEnabled(false);						
				}
				else
				{
					noteEditor.menuItems[1].setEnabled(true);
				}
			}
			else if (noteEditor.mode == 1)
			{
				if (!(noteEditor.editor.getText().toString().trim().equals("")))
				{
					noteEditor.menuItems[1].setEnabled(true);
				}
				else
				{
					noteEditor.menuItems[1].setEnabled(false);	
				}
			}
		}
	}
}
