/*
 * Holds the intent action strings for starting and stopping foreground mode.
 */
package com.rensario.encchat.app;

public interface ForegroundActions {
	public static final String ACTION_START_FOREGROUND = "com.enc.sip.action.startforeground";
	public static final String ACTION_STOP_FOREGROUND = "com.enc.sip.action.stopforeground";
}
