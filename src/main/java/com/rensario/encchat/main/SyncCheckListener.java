/*
 * Saves the checkbox state as the status-bar notification preference and then redraws the
 * settings.
 */
package com.rensario.encchat.main;

import android.widget.CompoundButton;

class SyncCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingsFragment owner;

	SyncCheckListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{
		// Set to true first and then to false when unchecked, so the stored value ends up equal to
		// isChecked.
		owner.appPrefs.setStatusBarNotification(true);

		if (!isChecked)
		{
			owner.appPrefs.setStatusBarNotification(false);
		}

		owner.refreshSettings();

	}

}
