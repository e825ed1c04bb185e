/*
 * Background job that fetches contacts in the APPROVED state from ContactManager and hands them to
 * the fragment. The fragment then posts the list update to the UI thread.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;

import java.util.ArrayList;

class LoadApprovedContactsTask implements Runnable
{
  final ContactsFragment fragment;
  
  LoadApprovedContactsTask(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    ArrayList<Contact> approvedContacts = ContactManager.getInstance()
        .getContactsOfType(ContactState.APPROVED);
    ContactsFragment.showContactList(fragment, approvedContacts);
  }
}
