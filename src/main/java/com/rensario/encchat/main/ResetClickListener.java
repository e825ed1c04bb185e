/*
 * Opens the pro store through StoreLinks; the clicked view and the owner are not used.
 */
package com.rensario.encchat.main;

import android.view.View;

import enc.dallas.edition.StoreLinks;

class ResetClickListener implements View.OnClickListener
{
	final SettingsFragment owner;

	ResetClickListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onClick(final View v)
	{

		StoreLinks.openProStore();

	}

}
