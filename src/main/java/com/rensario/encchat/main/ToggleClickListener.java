/*
 * Saves the password-change checkbox state as the change-password reminder preference, then
 * redraws the settings.
 */
package com.rensario.encchat.main;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
	final SettingsFragment owner;

	ToggleClickListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onClick(final View v)
	{
		owner.userPrefs.setEnableReminderChangePass(owner.passwordChangesCheckBox.isChecked());

		owner.refreshSettings();

	}
}
