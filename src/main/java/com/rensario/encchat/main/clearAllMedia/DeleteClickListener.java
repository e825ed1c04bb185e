/*
 * Handles the dialog's Delete button: ManageStorage.deleteSelected removes the selected groups and
 * returns the freed bytes, which showClearedDialog then reports.
 */
package com.rensario.encchat.main.clearAllMedia;

import android.content.DialogInterface;

// Listens when Delete option in dialog is clicked
class DeleteClickListener implements android.content.DialogInterface.OnClickListener {

	private final ManageStorage storage;

	DeleteClickListener(ManageStorage storage) {
		this.storage = storage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		long size = storage.deleteSelected();
		storage.showClearedDialog(size);
	}
}
