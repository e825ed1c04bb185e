/*
 * Holds one message row's title, subtitle and raw fields, and supplies its ChatMessage. getMessage
 * returns any message given to setMessage. If none was set, the first call builds one from body
 * and caches it, so later calls return the same object.
 */
package com.rensario.encchat.model2;

import android.content.Context;

import com.rensario.encchat.chat.ChatMessage;

public class MessageEntry {

	private String title = null;
	private String subtitle = null;
	private String summary = null;
	private boolean enabled = false;

	private String sender;
	private String receiver;
	private String body;
	private String thumbnail;
	private String date;
	private ChatMessage message;
	private Context context;

	public MessageEntry(String title, String subtitle, String sender, String receiver, String body, String thumbnail, String date) {
		this.title = title;
		this.subtitle = subtitle;
		this.sender = sender;
		this.receiver = receiver;
		this.body = body;
		this.thumbnail = thumbnail;
		this.date = date;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setMessage(ChatMessage jMsg) {

		message = jMsg;
	}

	public String getTitle() {
		return title;
	}

	public ChatMessage getMessage() {

		// Built only once; a later setMessage replaces the cached object.
		if (message == null) {
			message = new ChatMessage(true, body, null);
		}

		return message;
	}
}
