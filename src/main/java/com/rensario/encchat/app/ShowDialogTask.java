/*
 * Holds one status dialog's settings and, when run, builds and shows it with an OK button;
 * Validator.showDialog posts it through runOnUiThread only while the activity is alive.
 */
package com.rensario.encchat.app;

import android.app.Activity;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

final class ShowDialogTask implements Runnable {
	final int dialogType;
	final boolean cancelable;
	final Activity activity;
	final String message;

	/**
	 * Argument order differs from the showDialog callers: type comes first and the message comes
	 * last.
	 */
	ShowDialogTask(int dialogType, final Activity activity,
			final boolean isCancelable, final String message) {
		this.dialogType = dialogType;
		this.activity = activity;
		this.cancelable = isCancelable;
		this.message = message;
	}

	@Override
	public void run() {
		StatusDialogBuilder builder = new StatusDialogBuilder(
				dialogType, activity);
		builder.setCancelable(cancelable);
		builder.setMessage(message);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(R.string.dialog_ok, new NoOpDialogListener(this));
		builder.show();
	}
}
