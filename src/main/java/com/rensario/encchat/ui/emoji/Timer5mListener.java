/*
 * Selects row index 4, which secondsFromIndex turns into 300 seconds.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class Timer5mListener implements View.OnClickListener {

	final TimerDialog dialog;

	Timer5mListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showSelection(4);
	}
}
