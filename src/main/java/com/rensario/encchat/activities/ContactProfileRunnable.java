/*
 * Runnable that passes an update event to the contact profile screen's refreshContactDetail. The
 * event is cast to ContactUpdate, so any other event type throws ClassCastException when run.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.UpdateEvent;

class ContactProfileRunnable implements Runnable {
	final ContactProfileViewActivity activity;
	final UpdateEvent contact;

	ContactProfileRunnable(ContactProfileViewActivity activity, UpdateEvent contact){
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public void run() {
		this.activity.refreshContactDetail((ContactUpdate) this.contact);
	}
}
