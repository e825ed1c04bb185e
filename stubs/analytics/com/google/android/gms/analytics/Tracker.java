// Stands in for com.google.android.gms.analytics.Tracker (Google Analytics, not served): keeps the
// screen name and the hits sent, in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		if (screenName != null && !params.containsKey("&cd")) {
			params.put("&cd", screenName);
		}
		hits.add(params);
	}
}
