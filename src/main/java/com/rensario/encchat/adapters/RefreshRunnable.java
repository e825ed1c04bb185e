/*
 * Calls refresh on the conversation adapter, reached through the reset runnable that posted it.
 */
package com.rensario.encchat.adapters;

class RefreshRunnable implements Runnable {
	final RefreshResetRunnable parent;

	RefreshRunnable(RefreshResetRunnable parent) {
		super();
		this.parent = parent;
	}

	public void run() {
		parent.parent.refresh();
	}
}
