/*
 * AsyncTask that checks network connectivity off the UI thread and then shows an AppMsg banner
 * anchored to the main_contacts_friends view, saying either connected or no connection. The
 * background check uses app.actionBarConfig. The banner text is chosen by a new check against
 * app.appContext, not by the doInBackground result. A connecting banner appears only when progress
 * is published.
 */
package com.rensario.encchat.app;

import android.os.AsyncTask;

import com.devspark.appmsg.AppMsg;

class ConnectivityCheckTask extends AsyncTask<com.actionbarsherlock.app.SherlockFragmentActivity, Void, Boolean> {
	/**
	 * Supplies actionBarConfig, appContext and the string resources that the checks and banners
	 * use.
	 */
	final ConnectivityNoticeApplication app;
	ConnectivityCheckTask(ConnectivityNoticeApplication application) {
		app = application;
	}

	@Override
	protected Boolean doInBackground(com.actionbarsherlock.app.SherlockFragmentActivity... params) {
		return checkInternet(params);
	}
	protected Boolean checkInternet(com.actionbarsherlock.app.SherlockFragmentActivity...actionBarContex) {
		return Validator.isNetworkConnected(app.actionBarConfig);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onConnectionChecked(result);

	}

	protected void onConnectionChecked(Boolean result) {
		super.onPostExecute(result);
		if(Validator.isNetworkConnected(app.appContext)){
			AppMsg ui = AppMsg.makeText(app.actionBarConfig, app.getString(R.string.internet_connected), AppMsg.STYLE_INFO);
			ui.setParent(R.id.main_contacts_friends); // Set the anchor view
			ui.show();
		}else{
			AppMsg ui = AppMsg.makeText(app.actionBarConfig, app.getString(R.string.no_connection_message), AppMsg.STYLE_INFO);
			ui.setParent(R.id.main_contacts_friends); // Set the anchor view
			ui.show();
		}

	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		onConnectingProgress(values);

	}
	protected void onConnectingProgress(Void...values){
		AppMsg ui = AppMsg.makeText(app.actionBarConfig, app.getString(R.string.internet_connecting), AppMsg.STYLE_CONFIRM);
		ui.setParent(R.id.main_contacts_friends); // Set the anchor view
		ui.show();
	}
}
