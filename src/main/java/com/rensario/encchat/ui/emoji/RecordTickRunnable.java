/*
 * Runs once a second on the dialog's handler, moving the progress bar and a time label forward,
 * and finishes the recording once the limit is passed.
 */
package com.rensario.encchat.ui.emoji;

class RecordTickRunnable implements Runnable {

	RecordTickRunnable(VoiceRecordDialog dialog) {
		this.dialog = dialog;
	}

	final VoiceRecordDialog dialog;

	public void run() {
		// one tick per second, up to the 30 second limit
		if (dialog.elapsedTicks <= 30) {
			dialog.progressBar.setProgress((int) dialog.elapsedTicks);
			StringBuilder timeString = new StringBuilder();
			// Pads single digits, so tick 7 gives 0:07 and tick 12 gives 0:12. Only ticks up to 30
			// reach this line, so the minute is always 0.
			timeString.append("0:").append((dialog.elapsedTicks < 10) ? "0" : "").append(dialog.elapsedTicks);

			dialog.progressText.setText(timeString.toString());
			dialog.elapsedTicks++;
		} else {
			// The first run after tick 30 stops, sends, releases and closes. Returning early keeps
			// the runnable from posting itself again.
			dialog.stopRecording();
			dialog.sendRecording();
			dialog.releaseRecorder();
			dialog.dismissAllowingStateLoss();
			return;
		}
		// Each run reposts itself, and RecordTouchListener ends the loop by removing this
		// runnable's callbacks.
		dialog.handler.postDelayed(this, 1000);
	}
}
