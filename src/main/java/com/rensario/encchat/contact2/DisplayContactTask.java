/*
 * Fills the result row with a contact's formatted masking ID and avatar; displayContact posts this
 * task to the UI thread after rejecting a null contact.
 */
package com.rensario.encchat.contact2;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.model.contact.Contact;

class DisplayContactTask implements Runnable {
    private final MaskingIdFragment fragment;
    private final Contact contact;

    DisplayContactTask(MaskingIdFragment maskingIdFragment, Contact contact) {
        this.fragment = maskingIdFragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        // The contact's number is the masking ID shown, passed through the nameFormatter that
        // onCreate builds.
        String maskingID = contact.getNumber();
        // set masking ID name
        fragment.maskingIdText.setText(fragment.nameFormatter.format(maskingID));
        // set image for avatar
        AvatarImageLoader.getInstance(fragment.activity).displayContactAvatar(contact, fragment.photoView);
	}
}
