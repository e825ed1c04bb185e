// Stands in for com.appconus.hieuvo.timesync.core.DefaultTimeSource (the library's network time source, not
// served): the system clock of this machine.
package com.appconus.hieuvo.timesync.core;

import com.appconus.hieuvo.timesync.TimeSource;

public class DefaultTimeSource implements TimeSource {
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
