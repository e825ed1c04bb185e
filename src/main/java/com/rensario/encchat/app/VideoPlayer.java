package com.rensario.encchat.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.io.File;

public class VideoPlayer extends Activity {
	private void showVideoError() {
		// The dialog is shown only while the activity is alive. OK finishes the activity.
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
		if (extras == null) {
			return;
		}
		final String filePath = extras.getString("VIDEO_PATH");
		final Intent videoIntent = new Intent("android.intent.action.VIEW");
		videoIntent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
		try {
			this.startActivity(videoIntent);
			this.finish();
		} catch (Exception e) {
			this.showVideoError();
		}
	}
}
