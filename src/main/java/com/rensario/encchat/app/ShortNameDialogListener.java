/*
 * Listener for the short-name alert's OK button; clicking does nothing beyond the alert's default
 * dismiss.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class ShortNameDialogListener implements DialogInterface.OnClickListener {
	final ProfileSubmitListener owner;

	ShortNameDialogListener(ProfileSubmitListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
