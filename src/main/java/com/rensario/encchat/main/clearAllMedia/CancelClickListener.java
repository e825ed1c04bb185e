package com.rensario.encchat.main.clearAllMedia;

import android.content.DialogInterface;

// Listens when Cancel option in dialog is clicked
class CancelClickListener implements android.content.DialogInterface.OnClickListener {

	private final ManageStorage storage;

	CancelClickListener(ManageStorage storage) {
		this.storage = storage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the confirmation; selections and the delete bar stay as they were.
		dialog.dismiss();
	}

}
