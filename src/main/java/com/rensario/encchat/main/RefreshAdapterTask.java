/*
 * UI-thread task that redraws the contacts rows from the adapter's current data without reloading
 * it.
 */
package com.rensario.encchat.main;

class RefreshAdapterTask implements Runnable
{
  final ContactsFragment fragment;
  
  RefreshAdapterTask(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    fragment.contactsAdapter.notifyDataSetChanged();
  }
}
