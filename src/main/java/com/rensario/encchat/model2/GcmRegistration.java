/*
 * Gson-serializable pair of a registration id and a long time, mapped to the JSON keys gcmId and
 * time, with plain getters and setters.
 */
package com.rensario.encchat.model2;

import com.google.gson.annotations.SerializedName;

public class GcmRegistration {

	@SerializedName("gcmId")
	private String gcmId;
	@SerializedName("time")
	private long time;

	public GcmRegistration(String gcmId, long time) {
		this.gcmId = gcmId;
		this.time = time;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}

	public final String getGcmId() {
		return gcmId;
	}

}
