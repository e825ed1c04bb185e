/*
 * Runnable that swaps the compose screen adapter's full item list for a new one, then reapplies
 * the current filter so the displayed rows match it.
 */
package com.rensario.encchat.activities;

import java.util.ArrayList;

class ContactListUpdater implements Runnable {
	
	private final ChattingCompose owner;
	private final ArrayList list;
	
	ContactListUpdater(ChattingCompose owner, ArrayList list){
		this.owner = owner;
		this.list = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		
		this.owner.contactAdapter.setAllItems(list);
		this.owner.contactAdapter.reapplyFilter();
		
	}	
	
	
}
