/*
 * When a row's delete button is tapped, passes the row position fixed at bind time to the member
 * adapter's removeContact.
 */
package com.rensario.encchat.adapters;

import android.view.View;

class RemoveContactClickListener	
	implements View.OnClickListener
{
	final MucContactsAdapter parent;
	final int position;
	
	RemoveContactClickListener(final MucContactsAdapter parent, final int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		parent.removeContact(position);
	}
}
