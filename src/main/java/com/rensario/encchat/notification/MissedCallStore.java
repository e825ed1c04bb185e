/*
 * Persists a map from string keys to integer counts as one Gson JSON string under ListMissCall in
 * the SharedPreferences file SIPNotification. loadMissCalls parses it back, using
 * MissedCallTypeToken to keep the generic type. saveMissCalls overwrites the whole string, so
 * callers must read the map, change it and write it back in full. getInstance keeps one shared
 * instance, built from the first Context passed in.
 */
package com.rensario.encchat.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rensario.encchat.util.AppLogger;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MissedCallStore {

	private static final String PREF_NAME = "SIPNotification";
	private int mode = 0;
	private static MissedCallStore instance = null;

	private String KEY_MISSED_CALLS = "ListMissCall";

	private Context context;

	public MissedCallStore(Context c) {
		context = c;
	}

	public static MissedCallStore getInstance(Context c) {
		if (instance == null) {
			instance = new MissedCallStore(c);
		}
		return instance;
	}

	public HashMap<String, Integer> loadMissCalls() {
		// mode 0 is Context.MODE_PRIVATE, the same mode that clear uses.
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, mode);
		Gson gson = new Gson();
		// When nothing is stored, the empty default reaches Gson, which returns null for empty
		// input, so callers must handle a null map.
		String json = pref.getString(KEY_MISSED_CALLS, "");
		Type type = new MissedCallTypeToken(this).getType();

		return gson.fromJson(json, type);
	}

	public void saveMissCalls(HashMap<String, Integer> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, mode);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_MISSED_CALLS, json);
		// apply writes to disk in the background, so the change is visible in memory right away.
		editor.apply();
	}

	/**
	 * Clear SharedPreference
	 */
	public boolean clear() {

		boolean result = false;
		try {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.remove(KEY_MISSED_CALLS);

			editor.apply();
			// true means the removal was queued, not that it has already reached disk.
			result = true;
		} catch (Exception e) {
			AppLogger.logInfo("NotificationProcesoor", "clearAppPref:e:" + e);
		}
		return result;
	}
}
