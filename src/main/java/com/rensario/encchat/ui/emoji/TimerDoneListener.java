/*
 * Saves the chosen timer when Done is tapped. The row index becomes seconds and is stored in
 * preferences with the apply-all flag, and a value is then written to the conversation's database
 * entry. The listener, if any, gets the delete time read before that write plus the checkbox
 * state, and the dialog closes.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

import com.rensario.encchat.app.DbFacade;

class TimerDoneListener implements View.OnClickListener {

	TimerDoneListener(TimerDialog dialog) {
		this.dialog = dialog;
	}

	final TimerDialog dialog;

	public void onClick(View view) {

		// Off (index 0) gives null, and index 2 gives "60".
		String timeSelfDestruct=(TimerDialog.secondsFromIndex(dialog.selectedIndex) == 0) ? null: String.valueOf(TimerDialog.secondsFromIndex(dialog.selectedIndex));
		// Read before the writes below, so it holds the conversation's previous value.
		String timerItem =DbFacade.getDeleteTime(dialog.getActivity(), dialog.jid);
		dialog.settings.setTimeSelfDestruct(timeSelfDestruct);
		dialog.settings.setApplyAllSelfDestruct(dialog.allCheckBox.isChecked());
		dialog.analytics.trackEvent("Conversation", "Self Destruct Timer", "Choose Timer");
		// With apply-all checked, the chosen seconds go to the conversation; otherwise "0" is
		// written, whatever row was picked.
		if (dialog.allCheckBox.isChecked()) {
			DbFacade.setSelfDestructTime(dialog.getActivity(), dialog.jid, timeSelfDestruct);
			dialog.analytics.trackEvent("Conversation", "Self Destruct Timer", "Apply to enter conversation");
		} else {
			DbFacade.setSelfDestructTime(dialog.getActivity(), dialog.jid, "0");
		}
		if (dialog.listener != null) {
			dialog.listener.onTimerApplied(timerItem,dialog.allCheckBox.isChecked());
		}
		dialog.dismiss();
	}
}
