/*
 * UI-thread task that loads the fetched contacts into the adapter, reapplies the current filter
 * text, and switches between the list and the empty view based on the list's size.
 */
package com.rensario.encchat.main;

import android.view.View;

import java.util.ArrayList;

class UpdateContactListTask implements Runnable
{
  final ContactsFragment fragment;
  final ArrayList contacts;
  
  UpdateContactListTask(final ContactsFragment fragment, final ArrayList list)
  {
    this.fragment = fragment;
    this.contacts = list;
  }

  @Override
  public void run()
  {
    fragment.contactsAdapter.setAllItems(contacts);
    // Reapplying keeps the user's current filter in effect on the new list.
    fragment.contactsAdapter.reapplyFilter();
    int contactSize = contacts.size();
    // This checks the unfiltered size, so a filter that matches nothing still shows the list
    // rather than the empty view.
    if (contactSize <= 0)
    {
      fragment.contactList.setVisibility(View.INVISIBLE);
      fragment.emptyView.setVisibility(View.VISIBLE);
    }
    else
    {
      fragment.contactList.setVisibility(View.VISIBLE);
      fragment.emptyView.setVisibility(View.INVISIBLE);
    }
  }
}
