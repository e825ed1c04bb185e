// Stands in for com.appconus.hieuvo.timesync.device.DeviceTimeSource (the library's device time source, not
// served): the device clock.
package com.appconus.hieuvo.timesync.device;

import android.content.Context;

import com.appconus.hieuvo.timesync.TimeSource;

public class DeviceTimeSource implements TimeSource {
	public DeviceTimeSource(Context context) {
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
