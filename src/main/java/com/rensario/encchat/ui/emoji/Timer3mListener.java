/*
 * Selects row index 3, which secondsFromIndex turns into 180 seconds.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class Timer3mListener implements View.OnClickListener {

	final TimerDialog dialog;

	Timer3mListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showSelection(3);
	}
}
