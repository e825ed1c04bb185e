/*
 * Runnable that looks up the contact for jid in ContactManager and passes it with the context to
 * ContactProfileHelper.refreshContact; UnifiedMessageProcessor submits it to the background pool
 * for broadcast, broadcast image and avatar messages.
 */
package com.rensario.encchat.codec;

import android.content.Context;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.contact.ContactManager;

class ContactRemovalTask implements Runnable {
    final UnifiedMessageProcessor processor;
    final String jid;
    final Context context;
    ContactRemovalTask(UnifiedMessageProcessor processor, String jid, Context context) {
        this.processor = processor;
        this.jid = jid;
        this.context = context;
    }
    @Override
    public void run() {
        ContactProfileHelper.refreshContact(ContactManager.getInstance().findById(jid), context);
    }
}
