/*
 * Data holder for one scheduled self-destruction. It carries the message id, its time string,
 * sender, group name and color, media ref id, and position and fromMe as strings. fromJson and
 * toJson map it to the JSON objects the queue persists, and toString gives a Gson dump for
 * logging.
 */
package com.rensario.encchat.conversation.history;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfDestructMessage {
    /**
     * SelfDestructChecker splits this on '#' into three parts; a string of any other shape is
     * never expired.
     */
    private String time;
    private String position;
    private String msgId;
    private String mucName;
    private String mucColor;
    private String senderJid;
    /**
     * An empty string means no media; setMediaRefId turns null into empty.
     */
    private String mediaRefId;
    private String fromMe;

    public void reset() {
    }

    public void setPosition(String pos) {
        position = pos;
    }

    public void fromJson(JSONObject json) {
        // optString returns "" for a missing key, so the fields loaded here are never null.
        this.time = json.optString("time");
        this.position = json.optString("position");
        this.msgId = json.optString("msgId");
        this.mucName = json.optString("mucName");
        this.mucColor = json.optString("mucColor");
        this.senderJid = json.optString("senderJid");
        this.fromMe = json.optString("fromMe");
        // The ref id uses the key "getMediaRefId" here and in toJson; change both together.
        this.mediaRefId = json.optString("getMediaRefId");
    }

    /**
     * These keys must match the ones read in fromJson for the queue to survive a restart.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Android's JSONObject.put drops the key when the value is null, so null fields are
            // left out and come back as "" from fromJson.
            json.put("time", time);
            json.put("position", position);
            json.put("msgId", msgId);
            json.put("mucName", mucName);
            json.put("mucColor", mucColor);
            json.put("senderJid", senderJid);
            json.put("getMediaRefId", mediaRefId);
            json.put("fromMe", fromMe);
        } catch (JSONException e) {
        }

        return json;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPosition() {
        return position;
    }

    public void setMucName(String mucName) {
        this.mucName = mucName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMucColor(String mucColor) {
        this.mucColor = mucColor;
    }

    public String getMucName() {
        return mucName;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    public String getMucColor() {
        return mucColor;
    }

    public void setMediaRefId(String mediaRefId) {
        // Kept non-null because SelfDestructHelper.deleteMedia calls trim on it.
        if (mediaRefId == null) {
            this.mediaRefId = "";
        } else {
            this.mediaRefId = mediaRefId;
        }
    }

    public String getSenderJid() {
        return senderJid;
    }

    public void setFromMe(String fromMe) {
        this.fromMe = fromMe;
    }

    public String getMediaRefId() {
        return mediaRefId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFromMe() {
        return fromMe;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Gson writes the field names, so the media id appears as "mediaRefId" here, unlike the
        // key used in toJson.
        return new Gson().toJson(this);
    }
}
