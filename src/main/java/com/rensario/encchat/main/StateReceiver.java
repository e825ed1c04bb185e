/*
 * Passes connection-state broadcasts to the settings screen. The intent needs extras with a
 * serializable ConnectionState under "STATE". Without extras, getExtras returns null and the call
 * on it throws. A missing key passes null on to changeConnectionIndicator.
 */
package com.rensario.encchat.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.connection.ConnectionState;

class StateReceiver extends BroadcastReceiver
{
	final SettingsFragment owner;

	StateReceiver(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Bundle data = intent.getExtras();
		ConnectionState state = (ConnectionState) data
				.getSerializable("STATE");
		AppLogger.logInfo(owner.TAG, "Receive: " + state);
		this.owner.changeConnectionIndicator(state);

	}
}
