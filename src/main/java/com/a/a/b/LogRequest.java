/*
 * Request body for one log upload. Each field maps to a short JSON key through @SerializedName:
 * sid, src, dev, os, app, rt, sc, fm, ex1, ex2 and ct. toJson and fromJson each build a new Gson
 * to convert. LogPusher fills one of these per batch and sends its toJson output.
 */
package com.a.a.b;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.drasarex.sdk.log.LogEntry;

public class LogRequest {

    /**
     * Not set by the constructor, so it stays empty unless setSessionId is called, as LogPusher
     * does for every batch.
     */
    @SerializedName("sid")
	private String sessionId = "";

    @SerializedName("src")
    private String source = "";

    @SerializedName("dev")
    private String device = "";

    @SerializedName("os")
    private String osVersion = "";

    @SerializedName("app")
    private String appVersion = "";

    /**
     * Held as text; LogPusher fills it with System.currentTimeMillis() in decimal, such as
     * "1700000000000".
     */
    @SerializedName("rt")
    private String requestTime = "";

    @SerializedName("sc")
    private String scene = "";

    /**
     * LogPusher always sets this to "json".
     */
    @SerializedName("fm")
    private String format = "";

    @SerializedName("ex1")
    private String extra1 = "";

    @SerializedName("ex2")
    private String extra2 = "";


    /**
     * Maps JSON keys back to fields by their serialized names; malformed JSON makes Gson throw
     * JsonSyntaxException.
     */
    public static LogRequest fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LogRequest.class);
    }
	
	/**
	 * Gson leaves out null fields by default, so a null logs list produces no ct key, and a null
	 * string field is also omitted.
	 */
	public String toJson(){
		 Gson gson = new Gson();
		 return gson.toJson(this);
	}

    /**
     * Serialized under the ct key, with each element laid out by LogEntry's own fields.
     */
    @SerializedName("ct")
	private List<LogEntry> logs = null;

	/**
	 * The logs list is stored by reference, so later changes to it show up in toJson output.
	 */
	protected LogRequest(
			String source,
			String device,
			String osVersion,
			String appVersion,
			String requestTime,
			String scene,
			String format,
			String extra1,
			String extra2,
			List<LogEntry> logs){
        // Every argument is stored as given, so a null argument replaces the empty-string default.
        this.source = source;
		this.device = device;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
		this.requestTime = requestTime;
		this.scene = scene;
		this.format = format;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.logs = logs;
	}

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(final String source) {
        this.source = source;
    }

    public final String getDevice() {
        return device;
    }

    public final void setDevice(final String device) {
        this.device = device;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getRequestTime() {
        return requestTime;
    }

    public final void setRequestTime(final String requestTime) {
        this.requestTime = requestTime;
    }

    public final String getScene() {
        return scene;
    }

    public final void setScene(final String scene) {
        this.scene = scene;
    }

    public final String getFormat() {
        return format;
    }

    public final void setFormat(final String format) {
        this.format = format;
    }

    public final String getExtra1() {
        return extra1;
    }

    public final void setExtra1(final String extra1) {
        this.extra1 = extra1;
    }

    public final String getExtra2() {
        return extra2;
    }

    public final void setExtra2(final String extra2) {
        this.extra2 = extra2;
    }
}
