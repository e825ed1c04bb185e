/*
 * Puts an AudioManager into in-communication mode, skipping the setMode call and logging a warning
 * when the manager already reports that mode.
 */
package com.rensario.enc.sip.compat;

import android.annotation.TargetApi;
import android.media.AudioManager;

import org.linphone.mediastream.Log;

@TargetApi(11)
public class AudioModeHelper {

	public static void setInCommunicationMode(AudioManager audioManager) {
		if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
			Log.w("---AudioManager: already in MODE_IN_COMMUNICATION, skipping...");
		} else {
			Log.d("---AudioManager: set mode to MODE_IN_COMMUNICATION");
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

}
