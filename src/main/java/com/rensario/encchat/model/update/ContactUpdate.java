package com.rensario.encchat.model.update;

import com.rensario.encchat.model.contact.Contact;

/**
 * A change of one contact, or of the whole list (RESET, SYNC_CONTACT) when no contact is set.
 */
public class ContactUpdate extends UpdateEvent {

    private Contact contact;
    private ContactUpdateType type;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public ContactUpdateType getType() {
        return type;
    }

    public void setType(ContactUpdateType type) {
        this.type = type;
    }
}
