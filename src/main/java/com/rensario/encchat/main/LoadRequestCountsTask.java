/*
 * Background job that counts NEW_REQUEST contacts and pending contacts and passes both counts to
 * ContactsFragment.updateCounters, together with a badge flag.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.ContactState;

class LoadRequestCountsTask implements Runnable
{
  final ContactsFragment fragment;
  
  LoadRequestCountsTask(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    int requestCount =
        ContactManager.getInstance().getContactsOfType(
            ContactState.NEW_REQUEST).size();
    final int pendingCount =
        ContactManager.getInstance().getPendingContacts().size();
    // The contact database is queried only when there is at least one request. With zero requests
    // the flag is false without a query.
    final boolean hasUnreadMessages =
        (requestCount > 0)
            && ContactDatabase.getInstance(fragment.activity)
                .hasUnreadMessages();

    fragment.updateCounters(requestCount, pendingCount, hasUnreadMessages);
  }
}
