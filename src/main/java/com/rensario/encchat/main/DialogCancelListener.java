/*
 * Cancels the dialog, whichever button was pressed, and ignores the owner.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	final SettingsFragment owner;

	DialogCancelListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();

	}
}
