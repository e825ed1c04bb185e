/*
 * UI-thread task that makes the incoming-call screen's network quality view and its status view
 * visible.
 */
package com.rensario.enc.sip;

import android.view.View;

class ShowViewsTask implements Runnable {
	final IncomingCallActivity activity;

	ShowViewsTask(IncomingCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.networkQualityView.setVisibility(View.VISIBLE);
		activity.networkQualityStatusView.setVisibility(View.VISIBLE);
	}
}
