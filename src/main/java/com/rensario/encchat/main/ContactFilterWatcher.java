/*
 * Keeps the contact list filtered as the user types. After each edit it shows the reset button
 * only while the text is non-empty, then pushes the text into the adapter and reapplies the
 * filter.
 */
package com.rensario.encchat.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ContactFilterWatcher implements TextWatcher
{
  final ContactsFragment fragment;
  
  ContactFilterWatcher(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable arg0)
  {
    // The watcher is attached in onCreateView before the adapter is created, so edits that arrive
    // while contactsAdapter is null are ignored.
    if ((fragment.contactsAdapter == null) || (arg0 == null))
    {
      return;
    }
    if (arg0.length() > 0)
    {
      fragment.resetTextButton.setVisibility(View.VISIBLE);
    }
    else
    {
      fragment.resetTextButton.setVisibility(View.GONE);
    }

    // The filter is stored first and then reapplied, so the list reflects the new text.
    fragment.contactsAdapter.setFilterText(arg0.toString());
    fragment.contactsAdapter.reapplyFilter();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
