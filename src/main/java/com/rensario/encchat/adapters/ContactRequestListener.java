/*
 * Callbacks for request rows: onDeny comes from the deny button, onChatEvent from approve.
 */
package com.rensario.encchat.adapters;

import com.rensario.encchat.model.contact.Contact;

public interface ContactRequestListener
{
    void onDeny(Contact contact);

    void onChatEvent(Contact contact);
}
