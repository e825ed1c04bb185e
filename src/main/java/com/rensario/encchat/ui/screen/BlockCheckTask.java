/*
 * Blocks a contact through BlockScreen.blockUser on behalf of SingleSelection, then queues a list
 * refresh on the UI thread before acting on the outcome. Success returns the contact as the
 * selection, and failure shows the has-connection message.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

class BlockCheckTask implements Runnable {
    final SingleSelection singleSelection;
    final Contact user;

    BlockCheckTask(SingleSelection singleSelection, Contact contact) {
        this.singleSelection = singleSelection;
        this.user = contact;
    }

    @Override
    public void run() {
        boolean isBlocked;
        isBlocked = BlockScreen.blockUser(this.user, this.singleSelection);
        this.singleSelection.runOnUiThread(new SelectionRefreshRunnable(this.singleSelection));
        if (isBlocked) {
            this.singleSelection.returnSelectedContact(this.user);
        } else {
            this.singleSelection.showHasConnectionMessage(this.singleSelection);
        }
    }
}
