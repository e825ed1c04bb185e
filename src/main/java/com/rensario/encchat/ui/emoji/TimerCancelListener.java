/*
 * Dismisses the timer dialog without saving anything; it is attached to the opacity view.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class TimerCancelListener implements View.OnClickListener {

	final TimerDialog dialog;

	TimerCancelListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {

		dialog.dismiss();
	}
}
