/*
 * Carries the session id that leads each stored log line, written and read by Gson as JSON under
 * the key "SessionID".
 */
package com.drasarex.sdk.log;

import com.a.a.a.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LogHeader {
    @SerializedName("SessionID")
    protected String sessionId;

    public LogHeader() {
    }

    public LogHeader(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns null when the text is empty, or when Gson fails on it, in which case the error goes
     * to the debug output.
     */
    public static LogHeader parseHeader(String jsonHeader) {
        jsonHeader = StringUtils.trimEnd(jsonHeader);
        LogHeader logHeader = null;
        Gson gson = new Gson();
        try {
            logHeader = gson.fromJson(jsonHeader, LogHeader.class);
        } catch (Exception e) {
            Logger.debug("Error in LogHeader|createFromJSON: " + e);
        }
        return logHeader;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
