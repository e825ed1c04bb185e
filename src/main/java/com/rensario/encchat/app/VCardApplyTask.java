/*
 * Runnable that applyContactVCard submits to the background pool once a vCard has been applied to
 * a contact. When checkAvatarUpdate reports a change, it deletes the cached avatar stored under
 * the contact id and tells ContactManager that the contact's image changed.
 */
package com.rensario.encchat.app;

import android.content.Context;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

final class VCardApplyTask implements Runnable {
    final VCard card;
    final Contact contact;
    final Context context;

    VCardApplyTask(VCard vCard, Contact contact, Context context) {
        this.card = vCard;
        this.contact = contact;
        this.context = context;
    }

    @Override
    public void run() {
        if (ContactProfileHelper.checkAvatarUpdate(this.card, this.contact, this.context)) {
            AvatarImageLoader.getInstance(this.context).deleteCachedImage(this.contact.getContactId());
            ContactManager.getInstance().updateImage(this.contact);
        }
    }
}
