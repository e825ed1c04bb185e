/*
 * Saves the attach-log checkbox state as the send-log-file preference, then redraws the settings.
 */
package com.rensario.encchat.main;

import android.view.View;

class LogFileToggleListener implements View.OnClickListener
{
	final SettingsFragment owner;

	LogFileToggleListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onClick(final View v)
	{
		owner.userPrefs.setEnableSendLogFile(owner.attachLogFileCheckBox.isChecked());

		owner.refreshSettings();

	}
}
