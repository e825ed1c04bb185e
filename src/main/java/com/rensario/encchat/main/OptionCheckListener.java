/*
 * Writes the checkbox state to the notification-sound preference, true when checked and false when
 * not, and then redraws the settings.
 */
package com.rensario.encchat.main;

import android.widget.CompoundButton;

class OptionCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingsFragment owner;

	OptionCheckListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{

		if (isChecked)
		{

			owner.appPrefs.setNotificationSound(true);

		}
		else
		{

			owner.appPrefs.setNotificationSound(false);

		}

		owner.refreshSettings();

	}

}
