/*
 * Click handler that clears the chat compose screen's filter text field by setting it to an empty
 * string.
 */
package com.rensario.encchat.activities;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
	
	private final ChattingCompose owner;

	ClearTextClickListener(ChattingCompose owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		this.owner.filterEditText.setText("");
	}
}
