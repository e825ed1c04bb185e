package com.rensario.encchat.contacts;

import com.rensario.encchat.adapters.OnDataChangedListener;

/**
 * Moves the invite header behind the app contacts whenever the data changes.
 */
class AppContactCounter implements OnDataChangedListener {
	final ContactsAdapter adapter;

	AppContactCounter(ContactsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDataChanged() {
		// Places the invite header right after the app contacts. With 3 app contacts it goes at
		// position 3, then rows are redrawn.
		adapter.inviteHeaderPosition = adapter.countAppContacts();
		adapter.notifyDataSetChanged();
	}
}
