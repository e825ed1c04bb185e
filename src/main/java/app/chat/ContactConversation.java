/*
 * Wraps a contact in a conversation that is never pinned and is titled by the contact's number;
 * the contact id fills the base lastMessageTime slot.
 */
package app.chat;

import com.rensario.encchat.model.contact.Contact;

public class ContactConversation extends Conversation {

    private Contact contact;

    public ContactConversation(Message2 message, Contact contact) {
        super(message, false, contact.getContactId());
        this.contact = contact;
    }

    @Override
    public String getTitle() {
        return contact.getNumber();
    }

    public Contact getContact() {
        return contact;
    }
}
