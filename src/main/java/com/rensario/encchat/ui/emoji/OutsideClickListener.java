/*
 * Set on the recording dialog's outside area. Its empty handler makes taps there do nothing.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class OutsideClickListener implements View.OnClickListener {

	OutsideClickListener(VoiceRecordDialog dialog) {
		this.dialog = dialog;
	}

	final VoiceRecordDialog dialog;


	public void onClick(View v) {

	}

}
