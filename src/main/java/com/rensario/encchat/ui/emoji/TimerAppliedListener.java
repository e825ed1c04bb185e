/*
 * Notified by TimerDoneListener with a timer value and whether the apply-all box is checked.
 */
package com.rensario.encchat.ui.emoji;

public interface TimerAppliedListener {
	void onTimerApplied(String timerItem,boolean applyAll);
}
