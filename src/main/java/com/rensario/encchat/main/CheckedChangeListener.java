/*
 * Passes each change to the sticky-icon switch on to SettingsFragment.setStickyIcon, with the new
 * checked state.
 */
package com.rensario.encchat.main;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingsFragment owner;

	CheckedChangeListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{
		this.owner.setStickyIcon(isChecked);

	}

}
