/*
 * Starts approval of a contact by building a RetrieveUserCallback bound to this task and calling
 * handleApproval.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.contact.Contact;

class RetrieveUserTask implements Runnable {

    /**
     * Package-private so RetrieveUserCallback can read both when the approval finishes.
     */
    final ContactsRequest request;
    final Contact contact;

    RetrieveUserTask(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void run() {
        new RetrieveUserCallback(this, this.request).handleApproval(this.contact);
    }
}
