// Stands in for com.appconus.hieuvo.timesync.provider.DefaultTimeProvider (the library's network time source, not
// served): the system clock of this machine.
package com.appconus.hieuvo.timesync.provider;

import com.appconus.hieuvo.timesync.TimeSource;

public class DefaultTimeProvider implements TimeSource {
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
