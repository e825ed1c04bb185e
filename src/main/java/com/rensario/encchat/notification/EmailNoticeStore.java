/*
 * Stores a list of email summaries as one Gson JSON string under ListEmail in the
 * EmailNotification preferences. saveEmailList writes it, loadEmailList reads it back through
 * EmailListToken, and clearPrefs removes it. All three use the static appContext, so a store must
 * be constructed before any call, and each new instance replaces that context for every instance.
 */
package com.rensario.encchat.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rensario.encchat.util.AppLogger;

import enc.dallas.kryptonemail.model.EmailSummary;
import enc.dallas.kryptonemail.model.MessageHeader;

import java.util.List;

public class EmailNoticeStore {

	static Context appContext;
	int prefMode = Context.MODE_PRIVATE;
	private static final String PREF_NAME = "EmailNotification";
	List<MessageHeader> cachedEmails;

	public EmailNoticeStore(Context context) {
		EmailNoticeStore.appContext = context;
	}
	@SuppressWarnings("unchecked")
	public List<EmailSummary> loadEmailList() {
		List<EmailSummary> summaries = null;

		SharedPreferences pref = appContext.getSharedPreferences(
				PREF_NAME, prefMode);
		Gson gson = new Gson();
		// The default is an empty string, not null, so this branch also runs when nothing is
		// saved; Gson then returns null for the empty input.
		if (pref.getString("ListEmail", "") != null) {
			summaries = gson.fromJson(
					pref.getString("ListEmail", ""),
					new EmailListToken(this).getType());
		}

		return summaries;
	}

	public void saveEmailList(List<EmailSummary> emailSummaries) {
		Gson gson = new Gson();
		String json = gson.toJson(emailSummaries);
		SharedPreferences pref = appContext.getSharedPreferences(PREF_NAME,
				prefMode);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ListEmail", json);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	
	public boolean clearPrefs() {
		boolean result = false;
		try {
			SharedPreferences pref = appContext.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor prefEdit = pref.edit();
			prefEdit.remove("ListEmail");
			prefEdit.commit();
			// true only after the removal is committed; any exception is logged and false is
			// returned.
			result = true;
		} catch (Exception e) {
			AppLogger.logInfo("NotificationProcesoor", "clearAppPref:e:" + e);
		}
		return result;
	}

}
