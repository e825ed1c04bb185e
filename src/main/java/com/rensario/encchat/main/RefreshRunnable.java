/*
 * Run on the background pool from ChatFragment.onResume. It empties the missed-call store through
 * the application context and cancels notification 722.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.notification.MissedCallStore;
import com.rensario.encchat.notification.NotificationProcessor;

class RefreshRunnable implements Runnable
{
	final ChatFragment owner;

	RefreshRunnable(final ChatFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void run()
	{
		new MissedCallStore(this.owner.activity
				.getApplicationContext()).clear();
		NotificationProcessor.getInstance().cancelNotification(722);

	}
}
