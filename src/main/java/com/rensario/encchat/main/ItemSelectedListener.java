/*
 * Maps a spinner choice to the logger level, one above the position. Example: position 0 sets
 * level 1 and position 2 sets level 3. No selection changes nothing.
 */
package com.rensario.encchat.main;

import android.view.View;
import android.widget.AdapterView;

import com.drasarex.sdk.log.Logger;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final SettingsFragment owner;

	ItemSelectedListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id)
	{
		Logger.getInstance().setLevel(pos + 1);
	}

	public void onNothingSelected(final AdapterView<?> parent)
	{

	}
}
