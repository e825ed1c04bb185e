package com.rensario.encchat.main;

import android.view.View;

import com.remotelog.client.core.RemoteLogger;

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

		// Checking the box does not enable logging here; ResultListener does that once mode 0 is
		// picked. Unchecking disables it at once.
		if (owner.sotoLogCheckBox.isChecked())
		{
			owner.showPickerDialog();
		}
		else
		{
			RemoteLogger.getInstance().disable();
			SettingsFragment.access$4700(owner, false);
		}

		owner.refreshSettings();

	}
}
