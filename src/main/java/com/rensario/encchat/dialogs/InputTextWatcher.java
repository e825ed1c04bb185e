package com.rensario.encchat.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets the dialog update its buttons whenever the input text changes.
 */
class InputTextWatcher implements TextWatcher {
	final InputTextDialog dialog;

	InputTextWatcher(InputTextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		dialog.updateButtons();
	}
}
