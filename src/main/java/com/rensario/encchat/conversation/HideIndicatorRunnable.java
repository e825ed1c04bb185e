/*
 * Hides the recording notice of the activity reached through the listener's owner; GONE also frees
 * the notice's layout space.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class HideIndicatorRunnable implements Runnable
{
	final RecordNotifListener holder;

	HideIndicatorRunnable( RecordNotifListener header )
	{
		holder = header;
	}

	@Override
	public void run()
	{
		holder.owner.activity.recordingNotice.setVisibility( View.GONE );
	}

}
