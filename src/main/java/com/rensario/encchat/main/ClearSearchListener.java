/*
 * Empties ChatFragment's search field. Its text watcher then hides the reset button and clears the
 * filter.
 */
package com.rensario.encchat.main;

import android.view.View;

class ClearSearchListener implements View.OnClickListener
{
	final ChatFragment owner;

	ClearSearchListener(final ChatFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onClick(final View v)
	{
		owner.searchField.setText("");

	}

}
