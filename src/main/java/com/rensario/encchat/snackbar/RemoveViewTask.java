/*
 * When run, detaches a faded-out notice view from its parent, as posted by FadeOutListener.
 */
package com.rensario.encchat.snackbar;

import android.view.View;
import android.view.ViewGroup;

class RemoveViewTask implements Runnable {
	final FadeOutListener listener;
	final ViewGroup parent;
	final View child;
	RemoveViewTask(FadeOutListener fadeOutListener, ViewGroup parent2, View v) {
		this.listener = fadeOutListener;
		this.parent = parent2;
		this.child = v;
	}

	@Override
	public void run() {
		parent.removeView(child);
	}
}
