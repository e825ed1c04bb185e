/*
 * Pairs a JID and a type string with the FriendRequestFilter that created it, and serializes to
 * the JID/TYPE JSON object that FriendRequestFilter.load reads back.
 */
package com.rensario.friend.exchange;

import org.json.JSONException;
import org.json.JSONObject;

class TrackedRequest {
    final FriendRequestFilter owner;
    private String jid;
    private String type;

    public TrackedRequest(FriendRequestFilter owner, String jid, String type) {
        this.owner = owner;
        this.jid = jid;
        this.type = type;
    }

    public String getJid() {
        return jid;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null if a put throws JSONException; a null jid or type makes put leave that key out,
     * so it reloads as "".
     */
    public JSONObject toJson() {
        JSONObject jsonSelf = new JSONObject();
        try {
            jsonSelf.put("JID", jid);
            jsonSelf.put("TYPE", type);
        } catch (JSONException e) {
            jsonSelf = null;
        }
        return jsonSelf;
    }

    @Override
    public String toString() {
        // Depends on toJson returning a non-null object; FriendRequestFilter.track logs this text.
        JSONObject jsonSelf = toJson();
        String jsonString = jsonSelf.toString();
        return jsonString;
    }
}
