package com.rensario.encchat.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Selection callback of the passcode fields: no cut, copy or paste menu is ever opened, so a
 * passcode never reaches the clipboard.
 */
class ClipboardActionModeCallback implements ActionMode.Callback {

	private final UserSignUpActivity activity;

	ClipboardActionModeCallback(UserSignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
