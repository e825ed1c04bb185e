/*
 * Filters the compose screen's contact list as the search text changes, showing the reset button
 * only while text is present. Only afterTextChanged does any work.
 */
package com.rensario.encchat.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
	
	private final ChattingCompose owner;
	
	SearchTextWatcher(ChattingCompose owner){
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
		// Skips edits that arrive before the adapter exists, leaving the button and filter
		// untouched.
		if (this.owner.contactAdapter == null || editable == null)
			return;
		
		if (editable.length() > 0) {
			this.owner.resetTextButton.setVisibility(View.VISIBLE);
		} else {
			this.owner.resetTextButton.setVisibility(View.GONE);
		}
		
		
		this.owner.contactAdapter.setFilterText(editable.toString());
		this.owner.contactAdapter
				.reapplyFilter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}	
}
