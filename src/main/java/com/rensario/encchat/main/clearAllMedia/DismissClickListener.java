package com.rensario.encchat.main.clearAllMedia;

import android.content.DialogInterface;

// Listens when Ok button in dialog is clicked
class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	private final ManageStorage storage;

	DismissClickListener(ManageStorage storage) {
		this.storage = storage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the result dialog; the list already reflects the deletion.
		dialog.dismiss();
	}
}
