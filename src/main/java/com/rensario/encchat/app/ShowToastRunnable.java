/*
 * Runnable that, when run, shows the given message as a toast over the given activity.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	final Activity activity;
	final String message;

	ShowToastRunnable(final Activity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	public void run() {
		// Duration 0 is LENGTH_SHORT.
		Toast.makeText(this.activity, this.message, 0).show();
	}
}
