/*
 * Selects row index 1, which secondsFromIndex turns into 30 seconds.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class Timer30sListener implements View.OnClickListener {

	final TimerDialog dialog;

	Timer30sListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showSelection(1);
	}
}
