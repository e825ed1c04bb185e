/*
 * Checks the running SDK level through Version before each platform-dependent call and hands it to
 * the helper written for that level; older devices get nothing, a null detector, or a legacy
 * alternative.
 */
package com.rensario.enc.sip.compat;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import org.linphone.mediastream.Version;

public class CompatFacade {

	public static void overrideTransition(Activity activity, int i, int j) {
		if(Version.sdkAboveOrEqual(Version.API05_ECLAIR_20)) {
			TransitionHelper.overridePendingTransition(activity, i, j);
		}
	}

	/**
	 * Returns null below the Froyo level, so callers must null-check before forwarding touch
	 * events; otherwise the detector comes already wired to the listener.
	 */
	public static PinchZoomDetector createPinchDetector(Context context, PinchListener listener) {
		PinchZoomDetector detector = null;
		if(Version.sdkAboveOrEqual(Version.API08_FROYO_22)) {
			detector = new PinchZoomDetector(context);
			detector.setListener(listener);
		}
		return detector;
	}

	public static void setAudioCommunicationMode(AudioManager audioManager) {
		if (Version.sdkAboveOrEqual(Version.API11_HONEYCOMB_30)) {
			AudioModeHelper.setInCommunicationMode(audioManager);
		} else {
			TransitionHelper.applyLegacyAudioMode(audioManager);
		}
	}

	public static void hideSystemUi(Activity activity) {
		if (Version.sdkAboveOrEqual(Version.API14_ICE_CREAM_SANDWICH_40)) {
			SystemUiHelper.hideNavigationBar(activity);
		}
	}

	public static void showSystemUi(Activity activity) {
		if (Version.sdkAboveOrEqual(Version.API14_ICE_CREAM_SANDWICH_40)) {
			SystemUiHelper.showNavigationBar(activity);
		}
	}

	/**
	 * Picks the SCO audio broadcast action: the updated action from API 14 on, the older changed
	 * action before.
	 */
	public static String getScoActionName() {
		return Version.sdkAboveOrEqual(Version.API14_ICE_CREAM_SANDWICH_40)
				? SystemUiHelper.getScoStateUpdatedAction()
				: LegacyScoActions.getScoStateChangedAction();
	}

}
