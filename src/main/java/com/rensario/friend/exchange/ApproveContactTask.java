/*
 * Runnable that marks one contact APPROVED, hands it to the contact manager's approveFriend and
 * then calls the connection manager's sendMessage with the contact's id, in that order.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.contact.ContactManager;

class ApproveContactTask implements Runnable {

    final HttpIdentityExchangeHelper owner;
    final Contact contact;
    final Context context;

    ApproveContactTask(final HttpIdentityExchangeHelper owner, Contact contact, Context context) {
        this.owner = owner;
        this.contact = contact;
        this.context = context;
    }

    @Override
    public void run() {
        // State is set first so approveFriend already receives the contact marked APPROVED.
        contact.setState(ContactState.APPROVED);
        ContactManager.getInstance().approveFriend(contact);
        ConnectionManager.getInstance(context).sendMessage(contact.getContactId());
    }
}
