/*
 * Holds calls that need API 14: hiding or restoring the navigation bar through the activity's
 * decor view, the newer SCO broadcast action, and preference checked state.
 */
package com.rensario.enc.sip.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;

@TargetApi(14)
public class SystemUiHelper {

	public static void hideNavigationBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public static void showNavigationBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every visibility flag, not only
		// hide-navigation.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public static String getScoStateUpdatedAction() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED;
	}

	/**
	 * Both preference methods require a TwoStatePreference; any other Preference fails the cast
	 * with ClassCastException.
	 */
	public static void setPreferenceChecked(Preference pref, boolean value) {
		((TwoStatePreference) pref).setChecked(value);
	}

	public static boolean isPreferenceChecked(Preference pref) {
		return ((TwoStatePreference) pref).isChecked();
	}

}
