/*
 * Selects row index 5, which secondsFromIndex turns into 600 seconds.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class Timer10mListener implements View.OnClickListener {

	final TimerDialog dialog;

	Timer10mListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showSelection(5);
	}
}
