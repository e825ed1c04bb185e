/*
 * Removes the identity-exchange notification keyed by the contact's id, through the static
 * IdentityExchangeManager.removeNotification.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.friend.exchange.IdentityExchangeManager;

class ClearContactTask implements Runnable {

    private final ContactsRequest request;
    private final Contact contact;

    ClearContactTask(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void run() {
        IdentityExchangeManager.removeNotification(this.contact.getContactId());
    }
}
