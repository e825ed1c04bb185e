/*
 * Fetches the contact list from ContactManager.getActiveFriends and hands it to
 * BlockScreen.updateList for display.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

class BlockLoadRunnable implements Runnable {
    final BlockScreen blockScreen;

    BlockLoadRunnable(BlockScreen blockScreen) {
        this.blockScreen = blockScreen;
    }

    @Override
    public void run() {
        ArrayList<Contact> blocked = ContactManager.getInstance().getActiveFriends();
        this.blockScreen.updateList(blocked);
    }
}
