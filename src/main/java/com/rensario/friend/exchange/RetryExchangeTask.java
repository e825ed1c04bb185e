/*
 * Runnable that, on whichever thread runs it, removes every stored notification whose jid equals
 * the contact's id, via IdentityExchangeManager.removeNotification.
 */
package com.rensario.friend.exchange;

import com.rensario.encchat.model.contact.Contact;

class RetryExchangeTask implements Runnable {

    final IdentityExchangeManager owner;
    final Contact contact;

    RetryExchangeTask(final IdentityExchangeManager owner, Contact contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        IdentityExchangeManager.removeNotification(contact.getContactId());
    }
}
