/*
 * Dialog click listener that holds its ShowDialogTask but does nothing when a button is clicked.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	final ShowDialogTask owner;

	NoOpDialogListener(final ShowDialogTask showDialogTask) {
		this.owner = showDialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
