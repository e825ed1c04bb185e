/*
 * Ticking the box defers enabling until the picker dialog is answered; unticking disables the
 * logger and soto at once. The settings are always redrawn.
 */
package com.rensario.encchat.main;

import android.view.View;

import com.drasarex.sdk.log.Logger;

class ServiceToggleListener implements View.OnClickListener
{
	final SettingsFragment owner;

	ServiceToggleListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onClick(final View v)
	{

		if (owner.sotoLogCheckBox.isChecked())
		{
			owner.showPickerDialog();
		}
		else
		{
			Logger.getInstance().disable();
			owner.setSotoEnabled(false);
		}

		owner.refreshSettings();

	}
}
