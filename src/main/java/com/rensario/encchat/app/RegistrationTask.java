/*
 * Performs the registration request on a background thread. It sends exactly one message to the
 * activity's handler, marked as success or failure.
 */
package com.rensario.encchat.app;

import android.os.Bundle;
import android.os.Message;

import com.rensario.encchat.util.CustomHttpClient;

import org.json.JSONObject;

public class RegistrationTask implements Runnable {

	final ProfileActivity activity;
	String apiUrl;

	public RegistrationTask(ProfileActivity activity, String apiUrl) {
		this.activity = activity;
		this.apiUrl = apiUrl;
	}

	@Override
	public void run() {
		try {
			AppUtils.logDebug(activity.TAG, "API_FULL_DATA : "
					+ AppConfig.REGISTER_URL);
			CustomHttpClient chhtp = new CustomHttpClient();
			// The query built by the listener is appended after '?', so the request is a GET with
			// all fields in the URL.
			String page = chhtp.fetchUrl(AppConfig.REGISTER_URL+"?"+this.apiUrl);
			AppUtils.logDebug(activity.TAG, "page:" + page);
			// A body that is not JSON, or that lacks STATUS_CODE or STATUS_MSG, throws and ends in
			// the failure message below.
			JSONObject object = new JSONObject(page);
			String status_code = object.getString("STATUS_CODE");
			String msg = object.getString("STATUS_MSG");
			Message message = new Message();
			Bundle bundle = new Bundle();
			AppUtils.logDebug(activity.TAG, "status_code:" + status_code
					+ "|status_msg :" + msg);
			// Only the code "1000" counts as success. ACCOUNT is read as a string and parsed
			// again, and its JID is saved to the session before success is reported.
			if (status_code.equalsIgnoreCase("1000")) {
				String value = object.getString("ACCOUNT");
				JSONObject account = new JSONObject(value);
				String jid = account.getString("JID");
				activity.session.setJid(jid);
				bundle.putBoolean("SUCCESS", true);
				AppUtils.logDebug(activity.TAG, "status_code:" + status_code
						+ "|status_msg :" + msg + "|jid : " + jid);
			} else {
				bundle.putBoolean("SUCCESS", false);
			}
			message.setData(bundle);
			activity.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("SUCCESS", false);
			message.setData(bundle);
			activity.handler.sendMessage(message);
		}
	}
}
