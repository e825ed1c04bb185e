/*
 * Runnable that plays one alert sound off the caller's thread through SoundUtil's non-threaded
 * playback.
 */
package com.rensario.encchat.util;

class AlertTask implements Runnable {
	final SoundUtil sound;
	final int alertType;

	AlertTask(SoundUtil sound, int alertType) {
		this.sound = sound;
		this.alertType = alertType;
	}

	@Override
	public void run() {
		sound.playAlertNoThread(alertType);
	}
}
