/*
 * Runnable that fetchContactFromVCard submits to the background pool for a newly built contact.
 * When checkAvatarUpdate reports a change, it deletes the cached avatar stored under the jid;
 * unlike VCardApplyTask, it does not notify ContactManager.
 */
package com.rensario.encchat.app;

import android.content.Context;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.model.contact.Contact;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

final class VCardSaveTask implements Runnable {
    final VCard card;
    final Contact contact;
    final Context context;
    final String jid;

    VCardSaveTask(VCard vCard, Contact contact, Context context, String jid) {
        this.card = vCard;
        this.contact = contact;
        this.context = context;
        this.jid = jid;
    }

    @Override
    public void run() {
        if (ContactProfileHelper.checkAvatarUpdate(this.card, this.contact, this.context)) {
            AvatarImageLoader.getInstance(this.context).deleteCachedImage(this.jid);
        }
    }
}
