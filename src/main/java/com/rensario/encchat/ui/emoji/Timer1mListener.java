/*
 * Selects row index 2, which secondsFromIndex turns into 60 seconds.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class Timer1mListener implements View.OnClickListener {

	final TimerDialog dialog;

	Timer1mListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showSelection(2);
	}
}
