// Stands in for the time-source type of com.appconus.hieuvo.timesync (not served).
package com.appconus.hieuvo.timesync;

public interface TimeSource {
	/** Milliseconds since the epoch, or 0 when the source has no answer. */
	long currentTimeMillis();
}
