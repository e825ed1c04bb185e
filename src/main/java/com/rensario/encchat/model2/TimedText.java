/*
 * Gson-mapped pair of text content and a long time, stored under the JSON keys content and time.
 */
package com.rensario.encchat.model2;

import com.google.gson.annotations.SerializedName;

public class TimedText {

	@SerializedName("time")
	private long time;
	@SerializedName("content")
	private String content;

	//Default constructor
	public TimedText() {

	}

	public TimedText(String content, long time) {
		this.time = time;
		this.content = content;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getContent() {
		return content;
	}

}
