/*
 * Receives the registration result on the main thread and closes the loading screen. On success it
 * starts a contact sync whose finish broadcasts a status refresh. It then releases resources,
 * deletes cached profile images and opens MainActivity as a new task with the stack cleared. On
 * failure it shows a dialog whose button only dismisses it.
 */
package com.rensario.encchat.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rensario.encchat.chat.ContactProcessor;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class RegistrationHandler extends Handler {
	final ProfileActivity activity;

	RegistrationHandler(ProfileActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A missing key reads as false, so empty messages count as failure.
		boolean SUCCESS = data.getBoolean("SUCCESS");
		if (activity.progressDialog != null) {
			activity.progressDialog.dismissDialog();
		}
		if (SUCCESS == true) {
			ContactProcessor npro = new StatusRefreshTask(this, activity);
			// The sync state is reset before startSync so that the sync begins from a clean state.
			npro.onSyncReset();
			npro.startSync();
			AppUtils.releaseResources(activity);
			activity.deleteProfileImages();
			Intent intent = new Intent(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else {
			StatusDialogBuilder dialog = new StatusDialogBuilder(
					activity);
			dialog.setMessage(activity.getResources().getString(
					R.string.Register_failed));
			dialog.setNeutralButton(R.string.ok, new DismissListener(this));
			dialog.show();
		}
	}
}
