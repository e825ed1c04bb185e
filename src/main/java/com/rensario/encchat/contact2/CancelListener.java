/*
 * Negative-button handler for the delete confirmation dialog; it only dismisses the dialog and
 * leaves the contact in place.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

class CancelListener implements android.content.DialogInterface.OnClickListener {

	final EditContactsFragment owner;
	
	CancelListener(EditContactsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
