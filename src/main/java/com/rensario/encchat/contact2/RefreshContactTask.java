/*
 * Decides what the result area shows after a lookup: a no-result message when no contact came
 * back, otherwise the contact details plus a button whose label and click action depend on the
 * contact's state.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;

class RefreshContactTask implements Runnable {
    private final MaskingIdFragment fragment;
    private final Contact contact;

    RefreshContactTask(MaskingIdFragment maskingIdFragment, Contact contact) {
        this.fragment = maskingIdFragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        // lookupContact returns null for an invalid ID, the user's own ID, a server error or a
        // parse failure.
        if (contact == null) {
            // These helpers call runOnUiThread, which runs the task at once because this task
            // already runs on the UI thread.
            fragment.hideAddLayout();
            fragment.showNoResult();
        } else {
            fragment.hideNoResult();
            fragment.displayContact(contact);

            // For a pending incoming request the button reads Approve and uses sendClickListener,
            // which approves selectedContact.
            if (contact.getState() == ContactState.NEW_REQUEST) {
                fragment.showApproveButton();
                fragment.addButton.setOnClickListener(fragment.sendClickListener);
            } else if (contact.getState() == ContactState.APPROVED) {
                fragment.showAddedButton();
            } else {
                // Every other state offers Add, handled by otherClickListener.
                fragment.showAddButton();
                fragment.addButton.setOnClickListener(fragment.otherClickListener);
            }
        }
    }
}
