/*
 * Starts a contact sync with the skip-sync flag set through SessionStartTask. It keeps only the
 * application context, so the runnable holds no reference to the calling activity.
 */
package com.rensario.encchat.celcom;

import android.content.Context;

import com.rensario.encchat.chat.ContactProcessor;

class SessionStartRunnable implements Runnable {
	Context appContext;
	
	public SessionStartRunnable(final Context context) {
		appContext = context.getApplicationContext();
	}
	
	@Override
	public void run() {
		final ContactProcessor contactProcessor = new SessionStartTask(this, appContext);
		contactProcessor.setSkipSync(true);
		contactProcessor.startSync();
	}
}
