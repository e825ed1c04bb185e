// Stands in for com.appconus.hieuvo.timesync.TimeSync (a clock-sync library that is not served):
// keeps the offset between the first registered time source and this device's clock.
package com.appconus.hieuvo.timesync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TimeSync {
	private static TimeSync instance;
	private final List<TimeSource> sources = new ArrayList<TimeSource>();
	private volatile long offset = 0;

	public static synchronized void init(Context context) {
		instance = new TimeSync();
	}

	public static synchronized TimeSync getInstance() {
		if (instance == null) {
			instance = new TimeSync();
		}
		return instance;
	}

	public synchronized void register(TimeSource source) {
		sources.add(source);
	}

	public void addSource(TimeSource source) {
		register(source);
	}

	/** Takes the offset from the first source that answers. */
	public synchronized void start() {
		for (TimeSource source : sources) {
			long time = source.currentTimeMillis();
			if (time > 0) {
				offset = time - System.currentTimeMillis();
				return;
			}
		}
	}

	public void startSync() {
		start();
	}

	public long getCurrentTime() {
		return System.currentTimeMillis() + offset;
	}

	public long getServerTime() {
		return getCurrentTime();
	}

	public long getSyncedTime() {
		return getCurrentTime();
	}

	public long getTime() {
		return getCurrentTime();
	}

	/** A synced (server) time stamp in this device's clock. */
	public long toLocalTime(long syncedTime) {
		return syncedTime - offset;
	}

	public long adjustTime(long syncedTime) {
		return toLocalTime(syncedTime);
	}
}
