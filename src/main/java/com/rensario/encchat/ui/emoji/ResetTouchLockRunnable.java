/*
 * Posted 300 ms after a release to clear the dialog's touch lock through the touch listener.
 */
package com.rensario.encchat.ui.emoji;

class ResetTouchLockRunnable implements Runnable {

	ResetTouchLockRunnable(RecordTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	final RecordTouchListener touchListener;

	public void run() {
		touchListener.dialog.touchLocked = false;
	}
}
