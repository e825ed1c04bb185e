/*
 * Starts LabsActivity from the owner's activity through ActivityLauncher, passing null as the
 * third argument.
 */
package com.rensario.encchat.main;

import android.view.View;

import com.encchat.LabsActivity;
import com.rensario.encchat.celcom.ActivityLauncher;

class LabsClickListener implements View.OnClickListener
{
	final SettingsFragment owner;

	LabsClickListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onClick(final View v)
	{
		ActivityLauncher.start(owner.getActivity(), LabsActivity.class, null);

	}
}
