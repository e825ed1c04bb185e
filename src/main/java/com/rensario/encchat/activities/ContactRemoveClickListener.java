/*
 * Click handler bound to each row's remove icon in ContactsEditAdapter; it passes that row's
 * Contact to the adapter's select listener.
 */
package com.rensario.encchat.activities;

import android.view.View;

import com.rensario.encchat.model.contact.Contact;

class ContactRemoveClickListener implements View.OnClickListener
{
    final ContactsEditAdapter adapter;

    final Contact contact;

    ContactRemoveClickListener(ContactsEditAdapter adapter, Contact contact)
    {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v)
    {
        // Nothing happens until setListener has been called on the adapter.
        if (adapter.selectListener != null)
        {
            adapter.selectListener.onChatEvent(contact);
        }

    }
}
