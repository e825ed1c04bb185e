/*
 * Contact sync started after a successful registration. When it finishes, it sends a local
 * broadcast to refresh status, using the profile activity as context. A failure there is logged
 * and never thrown.
 */
package com.rensario.encchat.app;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ContactProcessor;

class StatusRefreshTask extends ContactProcessor {
	final RegistrationHandler handler;

	StatusRefreshTask(RegistrationHandler handler, Context context) {
		super(context);
		this.handler = handler;
	}

	@Override
	public void onSyncFinished() {
		try {
			LocalBroadcastHelper.getInstance().sendBroadcast(handler.activity,
					ChatService.REFRESH_STATUS_ACTION, null);
		} catch (Exception e) {
			AppLogger.logError("ProfileActivity", "intentRefreshStatusMsg:e:"
					+ e);
		}
	}
}
