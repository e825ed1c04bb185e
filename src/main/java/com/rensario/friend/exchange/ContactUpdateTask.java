/*
 * Runnable that refreshes a contact's profile and then calls the connection manager's sendMessage
 * with that contact's id.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.model.contact.Contact;

class ContactUpdateTask implements Runnable {

    final HttpIdentityExchangeHelper owner;
    final Contact contact;
    final Context context;

    ContactUpdateTask(final HttpIdentityExchangeHelper owner, Contact contact, Context context) {
        this.owner = owner;
        this.contact = contact;
        this.context = context;
    }

    @Override
    public void run() {
        // Profile refresh comes first; sendMessage is only reached if refreshContact returns
        // without throwing.
        ContactProfileHelper.refreshContact(contact, context);
        ConnectionManager.getInstance(context).sendMessage(contact.getContactId());
    }
}
