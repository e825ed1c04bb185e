/*
 * Applies an activity transition override, and offers an empty audio-mode hook that CompatFacade
 * calls below API 11.
 */
package com.rensario.enc.sip.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioManager;

@TargetApi(5)
public class TransitionHelper {

	public static void overridePendingTransition(Activity activity, int i, int j) {
		activity.overridePendingTransition(i, j);
	}

	public static void applyLegacyAudioMode(AudioManager audioManager) {
		// No-op on platforms without MODE_IN_COMMUNICATION support
	}
	
}
