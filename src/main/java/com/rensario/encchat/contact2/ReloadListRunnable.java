/*
 * Runs on the UI thread to replace the edit adapter's items with a fresh contact list and reapply
 * its filter. An empty list finishes the hosting activity.
 */
package com.rensario.encchat.contact2;

import java.util.ArrayList;

class ReloadListRunnable implements Runnable {

	final EditContactsFragment owner;
	final ArrayList contacts;
	
	ReloadListRunnable(EditContactsFragment owner, ArrayList contacts) {
		this.owner = owner;
		this.contacts = contacts;
	}
	
	@Override
	public void run() {
	   owner.adapter.setAllItems(contacts);
	   owner.adapter.reapplyFilter();
	   
	   if (contacts.isEmpty()) {
		   owner.activity.finish();
	   }
	}
	
}
