/*
 * Contacts tab of the share screen: fills a ContactsAdapter with ContactManager's approved
 * contacts, shows the list or a no-friends layout, and wires the search field, clear button and
 * item taps. Like the chat tab, it reads the shared intent from SharingApplication so a tap can
 * send the media to a contact.
 */
package com.rensario.encchat.main.sharingapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.adapters.ContactsAdapter;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.main.MainFragment;

@SuppressLint("NewApi")
public class ContactsFragment extends MainFragment{
	ListView contactList;
	String TAG = "FriendsFragment";
	private View searchBar;
	public EditText searchField;
	private ContactsAdapter contactAdapter;
	ImageView clearButton = null;
	private View rootView;
    public static final String EXTRA_DISPLAY_NAME = "DISPLAY_NAME";
    BindHelper mediaSender;
    Intent shareIntent;
	String shareType;
    /**
     * Attaches a ContactSearchWatcher when the field exists; the watcher reads the adapter through
     * getContactAdapter on each change.
     */
    public void addSearchWatcher(EditText editText, final ContactsAdapter adapter) {
		if (editText != null) {
			editText.addTextChangedListener(new ContactSearchWatcher(
					ContactsFragment.this));
		}
	}

	/**
	 * Prefers the adapter currently set on the list, falling back to the field before the list
	 * exists; after onCreateView both are the same object.
	 */
	public ContactsAdapter getContactAdapter() {
		ContactsAdapter adapter = contactAdapter;
		if (contactList != null) {
			adapter = (ContactsAdapter) contactList.getAdapter();
		}
		return adapter;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contacts, container,false);
        rootView = view;
		  contactList = (ListView) rootView.findViewById(R.id.lst_contact);
	      contactList.setFocusableInTouchMode(true);

		 
		    contactList.setTextFilterEnabled(true);
			contactList.setFocusable(true);
			contactList.setCacheColorHint(0);
			searchBar = (View) rootView.findViewById(R.id.searchfield);
			searchField = (EditText) rootView
					.findViewById(R.id.editTextFilterContact);
			  searchField.requestFocus();	
			contactList.setVerticalFadingEdgeEnabled(true);


			contactList.setLongClickable(true);
			mediaSender = new BindHelper(getActivity());
			// Item taps go to ContactItemClickListener, which uses mediaSender for video shares.
			contactList.setOnItemClickListener(new ContactItemClickListener(this));


			clearButton = (ImageView) rootView
					.findViewById(R.id.imageViewResetText);
		
			clearButton.setVisibility(View.GONE);
		

			clearButton.setOnClickListener(new ClearContactSearchClickListener(this));

			contactAdapter = new ContactsAdapter(activity);
			contactList.setAdapter(contactAdapter);
	
			contactAdapter.setAllItems(ContactManager.getInstance().getApprovedContacts());
			contactAdapter.reapplyFilter();
			// As the main Friends list: the list when there are friends, else the no-friends notice.
			boolean hasFriends = !ContactManager.getInstance().getApprovedContacts().isEmpty();
			// INVISIBLE keeps the hidden view's layout space, unlike GONE in the chat tab.
			contactList.setVisibility(hasFriends ? View.VISIBLE : View.INVISIBLE);
			rootView.findViewById(R.id.layout_no_friends).setVisibility(hasFriends ? View.INVISIBLE : View.VISIBLE);
	
			if (contactAdapter != null) {
				contactAdapter.notifyDataSetChanged();
				contactAdapter.notifyDataSetInvalidated();
			}

			// Added after the adapter is set on the list, so the watcher's first change finds an
			// adapter.
			addSearchWatcher(searchField, contactAdapter);
			
			// The shared type read here steers ContactItemClickListener between the video and
			// image branches.
			shareIntent = SharingApplication.sharedIntent;
			shareType = shareIntent.getType();
		
		 return   rootView;
	}
}
