/*
 * Drives hold-to-talk on the record button. A press starts the recorder and the tick loop, and
 * dragging off the button stops recording. On release, the clip is sent or cancelled depending on
 * where the finger ends up. All state lives in VoiceRecordDialog fields that RecordTickRunnable
 * and RecordKeyListener also read. Each release raises a touch lock that ResetTouchLockRunnable
 * clears 300 ms later.
 */
package com.rensario.encchat.ui.emoji;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rensario.encchat.app.R;

class RecordTouchListener implements View.OnTouchListener {

	RecordTouchListener(VoiceRecordDialog dialog) {
		this.dialog = dialog;
	}

	final VoiceRecordDialog dialog;

	public boolean onTouch(View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!dialog.touchLocked && dialog.touchUpTime > 0) {
			}
			// The press time is kept so finishRecording can measure how long the button was held.
			dialog.touchDownTime = System.currentTimeMillis();

			// Resetting the tick count and the sent flag lets this new clip be sent once.
			dialog.elapsedTicks = 0;
			dialog.sent = false;
			if (dialog.tryStartRecording()) {
				// Pending ticks are removed first, so only one tick loop runs.
				dialog.handler.removeCallbacks(dialog.tickRunnable);
				// Posting at a time 100 ms in the past makes the first tick run right away, so
				// 0:00 shows at once.
				dialog.handler.postAtTime(dialog.tickRunnable, SystemClock.uptimeMillis() - 100);
				dialog.recordButton.setBackgroundResource(R.drawable.voice_icon_holdtotalk_hold);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While the finger is over the button, the recording flag is set and the listener told
			// once. Moving off the button stops the recorder and the tick loop.
			dialog.recordButton.setBackgroundResource(R.drawable.voice_icon_holdtotalk_hold);
			if (dialog.isTouchInside(event.getRawX(), event.getRawY(), dialog.recordButton)) {
				if (!dialog.recording) {
					dialog.recording = true;
					if (dialog.stateListener != null)
						dialog.stateListener.onStateChanged(VoiceRecordDialog.STATE_RECORDING);
				}
			} else {
				if (dialog.recording) {
					dialog.stopRecording();
					dialog.handler.removeCallbacks(dialog.tickRunnable);
					if (dialog.stateListener != null) {
						dialog.stateListener.onStateChanged(VoiceRecordDialog.STATE_IDLE);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The lock is raised on every release and cleared 300 ms later.
			dialog.touchLocked = true;
			dialog.handler.postDelayed(new ResetTouchLockRunnable(this), 300);

			dialog.touchUpTime = System.currentTimeMillis();
			// Ticks stop before the outcome is decided, so the label stops advancing.
			dialog.handler.removeCallbacks(dialog.tickRunnable);
			if (dialog.recording) {
				dialog.stopRecording();
			}
			// Releasing over the button tries to send, and releasing anywhere else cancels.
			if (dialog.isTouchInside(event.getRawX(), event.getRawY(), dialog.recordButton)) {
				finishRecording();
			} else {
				resetAfterCancel();
			}
			// The recorder is released on both paths, so the next press builds a fresh one in
			// tryStartRecording.
			dialog.releaseRecorder();
			dialog.recordButton.setBackgroundResource(R.drawable.voice_icon_holdtotalk);
			break;
		}
		return true;
	}

	/**
	 * Setting sent to true makes any later sendRecording call do nothing for this clip.
	 */
	private void resetAfterCancel() {
		dialog.progressBar.setProgress(0);
		dialog.sent = true;
		if (dialog.stateListener != null) {
			dialog.stateListener.onStateChanged(VoiceRecordDialog.STATE_CANCELLED);
		}
		dialog.progressText.setText(dialog.getResources().getString(R.string.hold_to_talk));
		dialog.closeText.setClickable(true);
	}

	private void finishRecording() {
		// Holds of 1000 ms or less are rejected without opening the file. Longer holds check the
		// file's real duration, so a 1500 ms hold whose file lasts 800 ms is still rejected. Only
		// clips from 1000 to 35000 ms are sent.
		if (dialog.touchUpTime - dialog.touchDownTime > 1000) {
			MediaPlayer m = MediaPlayer.create(dialog.activity, Uri.parse(dialog.filePath));
			// If the file cannot be opened, a blank player takes its place, so getDuration and
			// release can still be called.
			if (m == null) {
				m = new MediaPlayer();
			}
			int duration = m.getDuration();
			m.release();

			if (duration < 1000 || duration > 35000) {
				dialog.progressText.setText(R.string.short_recording);
				dialog.touchDownTime = 0;
				dialog.touchUpTime = 0;
			} else {
				dialog.sendRecording();
				// Dismissing is skipped once the dialog has no activity.
				if (dialog.getActivity() != null) {
					dialog.dismissAllowingStateLoss();
				}
			}
		} else {
			// When a running call service blocked the start, tryStartRecording has already shown
			// the on-call dialog, so the short-recording text is shown only otherwise.
			if (!dialog.serviceBound) {
				dialog.progressText.setText(R.string.short_recording);
			}
			dialog.touchDownTime = 0;
			dialog.touchUpTime = 0;
		}
	}
}
