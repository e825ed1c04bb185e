/*
 * Dismisses the loading dialog held by the owning EditContactsFragment when run.
 */
package com.rensario.encchat.contact2;

class DismissProgressRunnable implements Runnable{
	final EditContactsFragment owner;
	
	DismissProgressRunnable(EditContactsFragment fragment){
		owner = fragment;
	}
	
	@Override
	public void run()
	{
		owner.progress.dismissDialog();
	}
}
