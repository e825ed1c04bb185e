/*
 * Keeps a list of message stanzas, as their string form, in SharedPreferences under one key,
 * stored as a Gson JSON array. The constructor loads the stored list right away. Every add or set
 * rewrites the whole list, so a holder created later sees earlier additions.
 */
package com.rensario.encchat.app.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Stanza;

class FailedMessageHolder {
	public FailedMessageHolder(Context context) {
		this.context = context;
		// The same constant names both the preferences file and the key inside it; mode 0 is
		// MODE_PRIVATE.
		prefs = context.getSharedPreferences(FAILED_MESSAGES_KEY, 0);
		loadMessages();
	}

	private void saveJson(String json) {
		// apply() writes in the background, so an immediate read from another SharedPreferences
		// handle may not see the new value yet.
		prefs.edit().putString(FAILED_MESSAGES_KEY, json).apply();
	}

	private void loadMessages() {
		String json = loadJson();
		Gson gson = new Gson();
		// When nothing is stored, parsing can give null; getMessages then replaces it with an
		// empty list.
		failedMessages = gson.fromJson(json, new FailedMessageListType(this)
				.getType());
	}

	private void persistMessages() {
		Gson gson = new Gson();
		saveJson(gson.toJson(getMessages()));
	}

	private String loadJson() {
		return prefs.getString(FAILED_MESSAGES_KEY, "");
	}

	public ArrayList<String> getMessages() {
		if (failedMessages == null) {
			failedMessages = new ArrayList<String>();
		}

		return failedMessages;
	}

	public void setMessages(ArrayList<String> failedMessages) {
		this.failedMessages = failedMessages;
		persistMessages();
	}

	void addMessage(Stanza message) {
		// Only the stanza's toString text is kept, not the object, so reading an entry back gives
		// a string, not a Message.
		getMessages().add(message.toString());
		persistMessages();
	}

	protected Context context;
	protected SharedPreferences prefs;
	protected ArrayList<String> failedMessages;
	protected static final String FAILED_MESSAGES_KEY = "FailedIncomMessageHolder";
}
