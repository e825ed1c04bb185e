// Stands in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services push, not
// served): register returns this install's push id, made once and kept in the app's preferences.
// Pushes reach the app as the GCM intent (action com.google.android.c2dm.intent.RECEIVE) started
// on its GCMBaseIntentService by whoever sends them (a test).
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		android.content.SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(PROPERTY_REG_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(PROPERTY_REG_ID, id).commit();
		}
		return id;
	}
}
