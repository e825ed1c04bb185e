/*
 * Runnable that, when run, dismisses the dialog of the LoadingScreen it was given.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.ui.screen.LoadingScreen;

final class RefreshRunnable implements Runnable {
	final LoadingScreen target;

	RefreshRunnable(final LoadingScreen loadingScreen) {
		this.target = loadingScreen;
	}

	public void run() {
		this.target.dismissDialog();
	}
}
