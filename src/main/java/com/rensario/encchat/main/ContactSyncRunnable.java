/*
 * Asks the server for the friend status of one contact. When the reply has no error, the contact
 * is removed through EditContactsFragment. An error reply shows the has_connection_message dialog
 * instead.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.EditContactsFragment;
import com.rensario.encchat.model.contact.Contact;

class ContactSyncRunnable implements Runnable {
    final ContactsFragment fragment;
    final Contact contact;

    ContactSyncRunnable(ContactsFragment fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    public void run() {
        try {
            String s = ServerApi.requestFriendStatus(fragment.activity.getApplicationContext(), contact);
            if (!new JsonResultHandler(s).hasError()) {
                EditContactsFragment.removeContact(contact, fragment.activity.getApplicationContext());
            } else {
                Validator.showInfoDialog(fragment.activity, R.string.has_connection_message);
            }
        } catch (Exception e) {
            AppLogger.logException(ContactsFragment.TAG, e);
        }
        // Outside the try, so the list is refreshed even after an exception, which is only logged.
        fragment.refreshContactList();
    }
}
