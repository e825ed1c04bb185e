// Stands in for com.appconus.hieuvo.timesync.local.LocalTimeProvider (the library's device time source, not
// served): the device clock.
package com.appconus.hieuvo.timesync.local;

import android.content.Context;

import com.appconus.hieuvo.timesync.TimeSource;

public class LocalTimeProvider implements TimeSource {
	public LocalTimeProvider(Context context) {
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
