/*
 * Closes the voice recording dialog on tap, allowing state loss so it still works after the
 * activity has saved its state.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	CloseClickListener(VoiceRecordDialog dialog) {
		this.dialog = dialog;
	}

	final VoiceRecordDialog dialog;


	public void onClick(View view) {
		dialog.dismissAllowingStateLoss();

	}
}
