package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

public class SystemStatus extends Activity {
	LoadingScreen loadingDialog;

	String statusText = "";
	Handler statusHandler = new StatusHandler(this);

	private Runnable statusRunnable = new ConnectionCheckRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_system_status);

		// The dialog is shown before the check thread starts, so it is already up when the check
		// begins.
		loadingDialog = new LoadingScreen(this, R.string.systemStatusLoading);
		loadingDialog.showDialog();

		// The connection check runs on its own thread, off the UI thread.
		new Thread(statusRunnable).start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();

		OfflineManager.getInstance(this).onActivityStart();
	}
}
