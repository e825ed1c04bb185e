package com.rensario.encchat.ui.screen;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Offers Save on the group info screen only while the typed name differs from the group's name.
 */
class DisplayNameWatcher implements TextWatcher {
	final InfoLoader loader;

	DisplayNameWatcher(InfoLoader loader) {
		this.loader = loader;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		MUCInfoScreen screen = loader.screen;
		if (screen.saveMenuItem != null) {
			String last = screen.lastDisplayName == null ? "" : screen.lastDisplayName.toString();
			screen.saveMenuItem.setVisible(s.length() > 0 && !last.equals(s.toString()));
		}
	}
}
