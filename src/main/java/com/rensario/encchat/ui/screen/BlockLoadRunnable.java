package com.rensario.encchat.ui.screen;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

/**
 * Loads the list shown on this screen.
 */
class BlockLoadRunnable implements Runnable {
    final /* synthetic */ BlockScreen this$0;

    BlockLoadRunnable(BlockScreen blockScreen) {
        this.this$0 = blockScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The rows come from getActiveFriends, whatever the variable name says.
        ArrayList<Contact> blocked = ContactManager.getInstance().getActiveFriends();
        this.this$0.updateList(blocked);
    }
}
