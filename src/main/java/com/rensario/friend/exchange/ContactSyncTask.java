/*
 * Runnable that refreshes one contact's profile through ContactProfileHelper with the context it
 * was built with, so the refresh can be handed to a thread or executor.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.model.contact.Contact;

class ContactSyncTask implements Runnable {

    final HttpIdentityExchangeHelper owner;
    final Contact contact;
    final Context context;

    ContactSyncTask(final HttpIdentityExchangeHelper owner, Contact contact, Context context) {
        this.owner = owner;
        this.contact = contact;
        this.context = context;
    }

    @Override
    public void run() {
        ContactProfileHelper.refreshContact(contact, context);
    }
}
