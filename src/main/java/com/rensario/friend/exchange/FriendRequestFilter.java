/*
 * Keeps one process-wide list of tracked requests keyed by JID, loaded once from a preference
 * string when getInstance first creates the instance, and written back as a JSON array of JID/TYPE
 * objects. track adds a JID only if it is absent, untrack removes the first match, and clear
 * empties the list; each change then saves the whole list. The type recorded for new entries comes
 * from resolveType, which returns TYPE_HTTP for every input.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks friend requests by JID and persists them in the preferences.
 */
@Deprecated
public class FriendRequestFilter {
    private static final String TAG = "FriendRequestFilter";

    private static FriendRequestFilter instance = null;
    private ArrayList<TrackedRequest> trackedRequests = new ArrayList<TrackedRequest>();

    /**
     * Holds the application context rather than the caller's, and every later preference read and
     * write goes through it.
     */
    private static Context appContext;

    public static final String TYPE_XMPP = "XMPP";
    public static final String TYPE_HTTP = "HTTP";

    private FriendRequestFilter(Context context) {
        appContext = context.getApplicationContext();
        load();
    }

    /**
     * Synchronized so only one instance is created; later calls ignore their context argument.
     */
    public synchronized static FriendRequestFilter getInstance(Context context) {
        if (instance == null) {
            instance = new FriendRequestFilter(context);
        }
        return instance;
    }

    private String resolveType(String sender, String message) {
        return TYPE_HTTP;
    }

    /**
     * If parsing throws partway, the entries read before the failure stay in the list and the rest
     * are dropped. A missing JID or TYPE loads as an empty string, since optString defaults to "".
     */
    private void load() {
        AppPreferences prefs = AppPreferences.initInstance(appContext);
        String spec = prefs.getFriendRequestsString();

        try {
            JSONArray jsonArray = new JSONArray(spec);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String jid = jsonObj.optString("JID");
                String type = jsonObj.optString("TYPE");

                TrackedRequest req = new TrackedRequest(this, jid, type);
                trackedRequests.add(req);
            }
        } catch (JSONException e) {

        }
    }

    private boolean isTracked(String jid) {
        for (TrackedRequest req : trackedRequests) {
            if (req.getJid().equals(jid)) {
                return true;
            }
        }
        return false;
    }

    private String toJsonArray() {
        JSONArray jsonArray = new JSONArray();

        for (TrackedRequest trackedRequest : trackedRequests) {
            JSONObject trackedRequestJson = trackedRequest.toJson();
            jsonArray.put(trackedRequestJson);
        }

        return jsonArray.toString();
    }

    public TrackedRequest findByJid(String jid) {
        for (TrackedRequest req : trackedRequests) {
            if (req.getJid().equals(jid)) {
                return req;
            }
        }
        return null;
    }

    public void save() {
        AppPreferences prefs = AppPreferences.initInstance(appContext);
        String spec = toJsonArray();
        prefs.setFriendRequestsString(spec);
    }

    /**
     * Only from is used as the key; sender and message go only to resolveType. A JID that is
     * already tracked is skipped without saving or logging.
     */
    public void track(String from, String sender, String message) {
        if (!isTracked(from)) {
            String type = resolveType(sender, message);
            TrackedRequest newReq = new TrackedRequest(this, from, type);
            trackedRequests.add(newReq);
            save();

            AppLogger.logInfo(TAG, "Add: " + newReq.toString());
        }
    }

    public void clear() {
        trackedRequests.clear();
        save();
    }

    /**
     * Removes only the first entry with this JID, and load can bring in duplicates. The list is
     * saved even when no entry matched.
     */
    public void untrack(String jid) {
        int foundIndex = -1;
        for (int i = 0; i < trackedRequests.size(); i++) {
            if (trackedRequests.get(i).getJid().equals(jid)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex != -1) {
            trackedRequests.remove(foundIndex);

            AppLogger.logInfo(TAG, "Untrack request of JID: " + jid);
        }
        save();
    }

}
