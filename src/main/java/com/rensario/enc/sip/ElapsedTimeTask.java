/*
 * Timer task that, on each run, posts an ElapsedTimeUpdater to the activity's UI thread so the
 * text view shows the time since startTime.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {
	/**
	 * Weak references let the activity and view be collected while the timer keeps running; once
	 * either is gone, run does nothing.
	 */
	private WeakReference<Activity> activityRef;
	private WeakReference<TextView> viewRef;
	long startTime;

	public ElapsedTimeTask(Activity activity, TextView view, long startTime) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.viewRef = new WeakReference<TextView>(view);
		this.startTime = startTime;
	}

	@Override
	public void run() {
		Activity activity = activityRef.get();
		TextView view = viewRef.get();
		if ((activity != null) && (view != null)) {
			updateElapsed(activity, view);
		}
	}

	private void updateElapsed(Activity activity, TextView view) {
		activity.runOnUiThread(new ElapsedTimeUpdater(this, activity, view));
	}
}
