/*
 * Selects index 0, the off row; secondsFromIndex gives 0, which Done saves as no timer.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class TimerOffListener implements View.OnClickListener {

	final TimerDialog dialog;

	TimerOffListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showSelection(0);
	}
}
