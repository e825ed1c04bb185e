/*
 * Callback contract for one call's lifecycle: start, status text, network quality, elapsed
 * seconds, answer and end.
 */
package com.rensario.enc;

public interface SipEventListener {
	void onCallStarted();

	void onStatusChanged(String newStatus);

	void onNetworkQuality(float quality);

	void onDurationChanged(long seconds);

	void onCallAnswered();

	void onCallEnded();
}
