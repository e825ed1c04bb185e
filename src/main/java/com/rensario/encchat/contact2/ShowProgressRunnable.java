/*
 * Shows the owning fragment's loading dialog, creating it on the first run as non-cancelable,
 * including by touching outside it.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

class ShowProgressRunnable implements Runnable{
	final EditContactsFragment owner;
	
	ShowProgressRunnable(EditContactsFragment contactFragment){
		owner = contactFragment;
	}
	
	@Override
	public void run()
	{

		// A dialog that already exists is reused, so repeated runs show the same instance.
		if (owner.progress == null)
		{
			owner.progress = new LoadingScreen(owner.activity, R.string.loading);
			owner.progress.setCancelable(false);
			owner.progress.disableCancelOnTouchOutside();
		}
		owner.progress.showDialog();
	}

}
