/*
 * Activity that hands a local video file, named by the VIDEO_PATH extra, to an external player and
 * then closes itself. If starting the player throws, it shows an error dialog whose button goes
 * through FinishDialogListener.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.io.File;

public class VideoPlayer extends Activity {
	private void showVideoError() {
		// The dialog is shown only while the activity is still alive, so no window is attached to
		// a finishing activity.
		if (Validator.isActivityAlive(this)) {
			final StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_ERROR, new ContextThemeWrapper(this, R.style.Theme_Krypto));
			builder.setMessage(this.getResources().getString(R.string.chat_video_error_message));
			builder.setPositiveButton(R.string.ok, new FinishDialogListener(this));
			builder.show();
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		final Bundle extras = this.getIntent().getExtras();
		// Without extras, the activity neither starts a player nor finishes.
		if (extras == null) {
			return;
		}
		final String filePath = extras.getString("VIDEO_PATH");
		final Intent videoIntent = new Intent("android.intent.action.VIEW");
		// The decrypted copy is private to the app: the player reads it through the app's FileProvider.
		videoIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath)), "video/*");
		videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			this.startActivity(videoIntent);
			this.finish();
		} catch (Exception e) {
			this.showVideoError();
		}
	}
}
