/*
 * Keeps its contact binder as owner and returns false, so Android treats each long click as not
 * consumed.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class ContactLongClickListener implements View.OnLongClickListener
{
	@Override
	public boolean onLongClick( View v ) 
	{
		return false;
	}

	final ContactBubbleBinder owner;

	ContactLongClickListener( ContactBubbleBinder contactBubbleBinder ) 
	{
		owner = contactBubbleBinder;
	}
}
