/*
 * Only mode 0 has an effect. It ticks the soto checkbox, enables the logger and marks soto as
 * enabled on the owner. Any other mode changes nothing.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.ui.emoji.ModeSelectionListener;
import com.drasarex.sdk.log.Logger;

class ResultListener implements ModeSelectionListener
{
	final SettingsFragment owner;

	ResultListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onModeSelected(final int selectedMode)
	{
		if (selectedMode == 0)
		{
			owner.sotoLogCheckBox.setChecked(true);

			Logger.getInstance().enable();

			owner.setSotoEnabled(true);
		}

	}

}
