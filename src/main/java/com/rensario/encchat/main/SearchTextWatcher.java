/*
 * Makes each search edit a new adapter filter. Nothing happens while ChatFragment has no adapter
 * yet or the text is null.
 */
package com.rensario.encchat.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher
{
	final ChatFragment owner;

	SearchTextWatcher(final ChatFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void afterTextChanged(final Editable s)
	{

		if (this.owner.adapter != null && s != null)
		{
			// The reset button shows only while there is text. Example: "a" shows it, and "" hides
			// it.
			if (s.length() > 0)
				this.owner.resetButton.setVisibility(View.VISIBLE);
			else
				this.owner.resetButton.setVisibility(View.GONE);

			// The whole text is the filter, and refresh redraws the list with it.
			this.owner.adapter.setFilter(s.toString());
			this.owner.adapter.refresh();

		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after)
	{

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before,
			final int count)
	{

	}
}
