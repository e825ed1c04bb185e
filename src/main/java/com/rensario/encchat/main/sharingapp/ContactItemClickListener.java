/*
 * Handles a tap on a contact row. While the fragment holds a shared intent, the contact's id
 * becomes the target for the shared video or image and the intent is dropped afterwards; otherwise
 * the tap opens ConversationActivity_v3 with that contact.
 */
package com.rensario.encchat.main.sharingapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.chat.CaptureVideo;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.model.contact.Contact;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsFragment contactsFragment;
    
    ContactItemClickListener(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Nothing happens until the list has an adapter; the row is read with getDisplayedItem and
        // marked checked in the list.
        if (contactsFragment.getContactAdapter() != null) {
            Contact contact = contactsFragment.getContactAdapter().getDisplayedItem(position);
            contactsFragment.contactList.setItemChecked(position, true);

                if (contact != null) {

                    if(contactsFragment.shareIntent != null){

						// Matched by substring as in the chat tab; a type with neither video nor
						// image sends nothing but still clears the intent.
						if (contactsFragment.shareType.contains("video")) {

							Uri videoUri = contactsFragment.shareIntent.getData();
							if (videoUri == null) {
								Bundle extras = contactsFragment.shareIntent.getExtras();
								if (!extras.isEmpty()) {
									videoUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
								}
							}
							CaptureVideo.handleVideoResult(611, 611, videoUri, contactsFragment.getActivity(), contactsFragment.mediaSender, contact.getContactId());
						}
						else if (contactsFragment.shareType.contains("image")) {
							SharingManager.getInstance().shareToConversation(contactsFragment.getActivity(), contact.getContactId(), contactsFragment.shareIntent);
						}
						contactsFragment.shareIntent = null;
                    } else {
                        Intent i = new Intent(contactsFragment.activity, ConversationActivity_v3.class);
                        Bundle bundle = new Bundle();
                        // The display name is the number with the markers removed, so 12345_Jid
                        // becomes 12345.
                        bundle.putString(ContactsFragment.EXTRA_DISPLAY_NAME, contact.getNumber().replace("_Jid", "").replace("_PNB", ""));
                        bundle.putString("JID", contact.getContactId());
                        i.putExtras(bundle);
                        // Unlike the chat tab, the intent gets these two extras and no unique
                        // action or clear-top flag.
                        i.putExtra("FromProfile", true);
                        i.putExtra("FromContacts", false);
                        contactsFragment.startActivity(i);
                        OfflineManager.setLongDelay();
                    }
                }
        }
    }
}
