/*
 * Lists contacts through a ContactAdapter. The first onActivityCreated starts a ContactsLoader and
 * binds an adapter to the current list. setContacts swaps in a new list and rebuilds the adapter.
 * With no activity, setContacts only stores the list for onActivityCreated to use.
 */
package com.rensario.encchat.contact2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.rensario.encchat.app.ContactInfo;
import com.rensario.encchat.app.R;
import com.rensario.encchat.tasks.ContactsLoader;

import java.util.LinkedList;
import java.util.List;

public class ContactsListFragment extends SherlockListFragment {

	/**
	 * Starts empty so the first adapter has a list even before setContacts runs.
	 */
	private List<ContactInfo> contacts = new LinkedList<>();
	
	public com.rensario.encchat.adapters.ContactAdapter adapter;
	private LayoutInflater inflater;
	
	public boolean loaded = false;
	
	long lastLoadTime = 0;
	long lastSyncTime = 0;
	
	
	/**
	 * When getSherlockActivity() returns null only the list is stored; onActivityCreated later builds the adapter
	 * from it.
	 */
	public void setContacts(List<ContactInfo> contacts){
		
		
		SherlockFragmentActivity activity = getSherlockActivity();
		
		this.contacts = contacts;
		if(activity!=null) {
			adapter = new com.rensario.encchat.adapters.ContactAdapter(activity, R.layout.activity_contacts_add_item, R.id.textview_contacts_name, contacts);
			// inflater is assigned only in onActivityCreated, so a call before that passes null
			// here.
			adapter.setInflater(inflater);
			setListAdapter(adapter);
			getListView().invalidate();
		}
		
	
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		inflater = (LayoutInflater) getSherlockActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		FragmentTransaction ft;
		// loaded stays true on this instance, so later onActivityCreated calls rebind the adapter
		// without starting another loader.
		if(!loaded){
			ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
			
			final ContactsLoader contactsLoader =  new ContactsLoader(getSherlockActivity(), ft);
			contactsLoader.execute();
		}
		
		loaded = true;
		
		
		// Rebuilt on every call from whatever list is current: the initial empty one or the last
		// one given to setContacts.
		adapter = new com.rensario.encchat.adapters.ContactAdapter(getSherlockActivity(), R.layout.activity_contacts_add_item, R.id.textview_contacts_name, contacts);
		adapter.setInflater(inflater);
		adapter.setLayoutResource(R.layout.activity_contacts_add_item);
		setListAdapter(adapter);
		getListView().invalidate();
		
		
		
	}
	
	
	
}
