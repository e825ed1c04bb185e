package com.rensario.encchat.ui.screen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Filters the group selection list as the user types; the reset icon shows while there is text.
 */
class GroupFilterWatcher implements TextWatcher {
	final GroupSelection selection;

	GroupFilterWatcher(GroupSelection selection) {
		this.selection = selection;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		selection.resetTextImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		selection.contactAdapter.setFilterText(s.toString());
		selection.contactAdapter.reapplyFilter();
	}
}
