/*
 * Callback through which ContactsEditAdapter reports a contact whose remove icon was tapped.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.model.contact.Contact;

public interface ContactSelectListener
{

    void onChatEvent(Contact contact);
}
