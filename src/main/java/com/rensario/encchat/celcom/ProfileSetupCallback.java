/*
 * Mode-selection listener that submits the captured profile code only when mode 2 is chosen; any
 * other mode does nothing.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.ui.emoji.ModeSelectionListener;

class ProfileSetupCallback implements ModeSelectionListener {
	final String code;
	final CelcomSetupProfileActivity activity;
	
	ProfileSetupCallback(CelcomSetupProfileActivity activity, String code) {
		this.activity = activity;
		this.code = code;
	}
	
	@Override
	public void onModeSelected(int mode) {
		if (mode == 2) {
			this.activity.submitProfile(this.code);
		}
	}
}
