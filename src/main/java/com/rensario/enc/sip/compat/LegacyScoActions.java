/*
 * Supplies the older SCO audio state broadcast action name, which CompatFacade uses below API 14.
 */
package com.rensario.enc.sip.compat;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(8)
public class LegacyScoActions {

	public static String getScoStateChangedAction() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
	}

}
