/*
 * Custom cut, copy and paste for the sign-up name field. Cut and copy keep the selected text in
 * the activity's clipboardText, while the system clipboard only receives an empty clip. Paste
 * inserts that stored text. Each handled action ends the action mode, and other menu items return
 * false.
 */
package com.rensario.encchat.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class SignUpActionModeCallback implements ActionMode.Callback {
	
	private final UserSignUpActivity activity;
	
	SignUpActionModeCallback(UserSignUpActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The clipboard manager is fetched on first use and cached in the activity.
		if (this.activity.clipboard == null) {		
			this.activity.clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		boolean needSetCursor = true;
		int start, end;
		
		
		// The same selection bounds serve all three actions. With a collapsed selection start
		// equals end, so cut and copy take an empty string and paste inserts at the cursor.
		start = this.activity.nameField.getSelectionStart();
		end = this.activity.nameField.getSelectionEnd();
		
		Editable spannable = this.activity.nameField.getText();
	    
	    switch (item.getItemId()) {
	        case android.R.id.cut:	    	
	        	this.activity.clipboardText = this.activity.nameField.getText().subSequence(start, end).toString();
	        	spannable.replace(start, end, "");	        	
	    	    this.activity.nameField.setText(spannable);
	    	    this.activity.nameField.setSelection(start);
	    	    

	    	    // the selection is kept in the activity; the system clipboard only gets an empty clip
	    	    ClipData cutClip = android.content.ClipData
						.newPlainText("CLIPBOARD", "");
	    	    this.activity.clipboard
						.setPrimaryClip(cutClip);
	        	
	            break;
	            
	        case android.R.id.copy:	        	
	        	this.activity.clipboardText = this.activity.nameField.getText().subSequence(start, end).toString();
	        	
	        	ClipData clip = android.content.ClipData
						.newPlainText("CLIPBOARD", "");
	        	this.activity.clipboard
						.setPrimaryClip(clip);
	        	
	            break;
	            
	        case android.R.id.paste:	        	
	        	
	        	// Pastes the activity's stored text, not the system clipboard's contents.
	        	spannable.replace(start, end, this.activity.clipboardText);
				this.activity.nameField.setText(spannable);		

				// place the cursor at the next space, or at the end if there is none
				for (int i = start + this.activity.clipboardText.length(); i < this.activity.nameField.length(); i++) {
					// Example: field "x yz", cursor at 0, stored "ab"; the text becomes "abx yz"
					// and the scan starts at 2. Index 3 is a space, so the cursor lands at 3. With
					// no later space the cursor goes to the end.
					if (spannable.charAt(i) == ' ') {
						this.activity.nameField.setSelection(i);	
						needSetCursor = false;
						break;
					} else {
						needSetCursor = true;
					}
				}

				if (needSetCursor) {
					this.activity.nameField.setSelection(this.activity.nameField
							.length());
				}   	
		     		        	
	            break;
	            
	        default:
	            // Unhandled items return false without finishing the mode, leaving them to the
	            // system.
	            return false;
	    }
	    if (mode != null) 
	    	mode.finish();
	    return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) { }

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports the menu as not updated.
		return false;
	}
	
	
}
