/*
 * Callback that receives the recording dialog's state codes: idle, recording or cancelled.
 */
package com.rensario.encchat.ui.emoji;

public interface RecordStateListener {
	void onStateChanged(int state);
}
