/*
 * Opens the profile screen for a tapped contact and marks its row as checked. The fragment's
 * profileOpen flag makes repeated taps launch only one profile until the flag is cleared.
 */
package com.rensario.encchat.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.profile.ProfileHome;
import com.rensario.encchat.model.contact.Contact;

class ContactItemClickListener implements AdapterView.OnItemClickListener
{
  final ContactsFragment fragment;
  
  ContactItemClickListener(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int position,
      long arg3)
  {
    if (fragment.contactsAdapter != null)
    {
      final Contact contact =
          fragment.contactsAdapter.getDisplayedItem(position);
      fragment.contactList.setItemChecked(position, true);
      // The flag is reset in ContactsFragment.onResume, so another profile can open only after the
      // fragment resumes.
      if (!fragment.profileOpen)
      {
        Intent intent = new Intent(fragment.activity,
            ProfileHome.class);
        intent.putExtra("DISPLAY_NAME", contact.getDisplayName());
        intent.putExtra("JID", contact.getContactId());
        // Request code 3 has the same value as ContactsFragment.REQUEST_PROFILE.
        fragment.activity.startActivityForResult(intent, 3);
        fragment.profileOpen = true;
      }
    }
  }
}
