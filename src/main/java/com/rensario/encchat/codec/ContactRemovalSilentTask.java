/*
 * Runnable that looks up the contact for jid in ContactManager and reapplies its vCard through
 * ContactProfileHelper.applyContactVCard with the false flag; UnifiedMessageProcessor submits it
 * to the background pool for DPN and EAC message codes.
 */
package com.rensario.encchat.codec;

import android.content.Context;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.contact.ContactManager;

class ContactRemovalSilentTask implements Runnable {

    final UnifiedMessageProcessor processor;
    final String jid;
    final Context context;
    ContactRemovalSilentTask(UnifiedMessageProcessor processor, String jid, Context context) {
        this.processor = processor;
        this.jid = jid;
        this.context = context;

    }
    @Override
    public void run() {
        ContactProfileHelper.applyContactVCard(ContactManager.getInstance().findById(jid), context, false);
    }
}
