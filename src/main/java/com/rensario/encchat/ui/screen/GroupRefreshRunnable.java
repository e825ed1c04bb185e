/*
 * Reloads the contacts for the selection's current mode and hands them to updateContactList.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

class GroupRefreshRunnable implements Runnable {
    final GroupSelection selection;

    GroupRefreshRunnable(GroupSelection selection) {
        this.selection = selection;
    }

    public void run() {
        java.util.ArrayList<Contact> result = selection.getContactsForMode(selection.mode);

        // Only the first run clears every contact's starred flag. isFirstLoad is then set to
        // false, so later refreshes keep the flags as loaded.
        if (selection.isFirstLoad) {
            for (Contact contact : result) {
                contact.setStarred(false);
            }
            selection.isFirstLoad = false;
        }

        selection.updateContactList(result);
    }
}
