/*
 * Closes the dialog it is attached to when the cancel button is clicked, without any other action.
 */
package com.rensario.encchat.adapters;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ConversationListAdapter parent;

	CancelClickListener(ConversationListAdapter parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
