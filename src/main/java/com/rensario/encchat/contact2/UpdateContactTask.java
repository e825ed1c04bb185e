/*
 * Background refresh that lookupContact queues when a stored contact for the searched ID is not
 * yet approved; the search returns the local copy at once while this refreshes its profile.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.model.contact.Contact;

class UpdateContactTask implements Runnable {
    private final MaskingIdFragment fragment;
    private final Contact contact;

    UpdateContactTask(MaskingIdFragment maskingIdFragment, Contact contact) {
        this.fragment = maskingIdFragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        // The refresh uses the application context, not the activity.
        ContactProfileHelper.refreshContact(contact, fragment.activity.getApplicationContext());
    }
}
