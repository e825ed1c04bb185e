/*
 * Keeps the running application as a static instance and, on every configuration change, runs a
 * ConnectivityCheckTask given actionBarConfig.
 */
package com.rensario.encchat.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class ConnectivityNoticeApplication extends Application {

	public Context appContext;
	public com.actionbarsherlock.app.SherlockFragmentActivity actionBarConfig;
	public static ConnectivityNoticeApplication instance;

	public static ConnectivityNoticeApplication getInstance() {
		// Before onCreate has stored the instance, a new object is constructed here.
		if(instance == null){
			instance = new ConnectivityNoticeApplication();
		}
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		new ConnectivityCheckTask(this).execute(actionBarConfig);

	}

	@Override
	public void onCreate() {

		super.onCreate();
		instance = this;

		this.appContext = getApplicationContext();
		// actionBarConfig is set only when the application context is a SherlockFragmentActivity;
		// otherwise it stays null and null goes to the task.
		if (this.appContext instanceof com.actionbarsherlock.app.SherlockFragmentActivity) {
			actionBarConfig=(com.actionbarsherlock.app.SherlockFragmentActivity) this.appContext;
		}
	}
}
