/*
 * Fetches a user's profile data from the server in the background and takes the cover picture URL
 * from the ACCOUNT object of the JSON reply. fetchCover fills the URL placeholders and posts with
 * retry, and onPostExecute passes the response text to applyCover.
 */
package com.rensario.encchat.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.profile.ProfileInfo;
import com.rensario.encchat.profile.ProfileState;

import org.json.JSONException;

public class ProfileCoverLoader extends AsyncTask {
	public String userId;
	public Context context;
	public AppPreferences account;

	/**
	 * 
	 * @param userId
	 * @param context
	 * @param account
	 */
	public ProfileCoverLoader(String userId, Context context, AppPreferences account) {
		this.userId = userId;
		this.context = context;
		this.account = account;
	}

	/**
	 * Download the user profile info, which includes the cover picture url.
	 * 
	 * @param params
	 *            parameters of request
	 * @return the server response
	 */
	protected String fetchCover(Void... params) {
		String url = "https://api.messenger.example/get_user_info.php?JID=[JID]&TOKEN=[TOKEN]&USER_JID=[USER_JID]".replace("[JID]", account.getCountryCode());
		// [USER_JID] is filled only when userId is non-null and differs from the value used for
		// [JID]. Otherwise the placeholder stays in the URL as literal text.
		if (userId != null && !userId.equals(account.getCountryCode()))
			url = url.replace("[USER_JID]", userId);
		return new CustomHttpClient().postSimpleWithRetry(url, "[TOKEN]", context, true);
	}

	/**
	 * Do actions after fetching cover.
	 * 
	 * @param result
	 *            the result from server
	 */
	protected void applyCover(String result) {
		super.onPostExecute(result);
		// A null response is ignored. A reply flagged as an error by JsonResultHandler also leaves
		// nothing applied, and so does one missing the ACCOUNT or COVER key, through the caught
		// JSONException.
		if (result != null) {
			JsonResultHandler jh = new JsonResultHandler(result);
			try {
				if (!jh.hasError()) {
					String coverUrl = jh.json.getJSONObject("ACCOUNT").getString("COVER");
					ProfileState callback = new ProfileCoverCallback(this);
					if (callback.isActive()) {
						((ProfileInfo) callback).setStatus(coverUrl);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchCover((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyCover((String) result);
	}
}
