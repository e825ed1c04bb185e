/*
 * UI-thread step of ElapsedTimeTask: takes now minus the task's startTime in milliseconds, e.g.
 * 65000 after 65 seconds, and shows it formatted by CallManager.formatDuration.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.widget.TextView;

class ElapsedTimeUpdater implements Runnable {
	final ElapsedTimeTask task;
	final Activity activity;
	final TextView view;

	ElapsedTimeUpdater(ElapsedTimeTask task, Activity activity, TextView view) {
		this.task = task;
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		long elapsed = System.currentTimeMillis() - task.startTime;
		CallManager callManager = CallManager.getInstance(activity);
		view.setText(callManager.formatDuration(elapsed));
	}
}
