package com.rensario.encchat.app;

/**
 * Whether one of the app's screens is in the foreground; OfflineManager sets it as screens start
 * and end.
 */
class ForegroundTracker {
	static boolean inForeground = false;
}
