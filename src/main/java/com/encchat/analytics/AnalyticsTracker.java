package com.encchat.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.TrackerType;

/**
 * Sends screen views and events to the application's analytics tracker.
 */
public class AnalyticsTracker {
	private final Tracker tracker;

	public AnalyticsTracker(Context context) {
		// The tracker is the application's: callers may pass a context that is not attached yet
		// (a fragment's getActivity() in its constructor).
		this.tracker = KryptoApplication.getInstance().getTracker(TrackerType.APP_TRACKER);
	}

	public void trackScreen(String screenName) {
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void trackEvent(String category, String action, String label) {
		tracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
	}
}
