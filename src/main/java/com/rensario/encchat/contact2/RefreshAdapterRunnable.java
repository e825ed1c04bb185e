/*
 * Tells the owning fragment's adapter that its data changed so the list redraws; adapter changes
 * belong on the UI thread.
 */
package com.rensario.encchat.contact2;

class RefreshAdapterRunnable implements Runnable{
	final EditContactsFragment owner;
	
	RefreshAdapterRunnable(EditContactsFragment contactFragment){
		owner = contactFragment;
	}
	
	@Override
	public void run()
	{
		owner.adapter.notifyDataSetChanged();
	}

}
