/*
 * Clears the adapter's refreshing flag and, if another refresh was requested meanwhile, posts a
 * RefreshRunnable to run it on the main thread.
 */
package com.rensario.encchat.adapters;

import com.rensario.encchat.app.Validator;

class RefreshResetRunnable implements Runnable {
	final ConversationListAdapter parent;

	RefreshResetRunnable(ConversationListAdapter parent) {
		super();
		this.parent = parent;
	}

	public void run() {
		parent.refreshing = false;
		if (parent.refreshPending) {
			Validator.runOnMainThread(new RefreshRunnable(this));
		}
	}
}
