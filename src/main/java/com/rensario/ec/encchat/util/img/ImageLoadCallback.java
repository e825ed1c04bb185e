/*
 * Base for image load callbacks. It holds size, quality and last reference id as public fields,
 * has empty begin, progress and end hooks, and leaves the three listener methods to subclasses.
 */
package com.rensario.ec.encchat.util.img;

import org.json.JSONObject;

public abstract class ImageLoadCallback implements ImageCallbackListener {
    public static final int STATUS_SUCCESS = 200;

    public static final int STATUS_PARTIAL = 201;

    public int width = 0;

    public int height = 0;

    public int quality = 0;

    public String lastRefId = null;

    /**
     * Reads the "refId" string from JSON text. It returns the initial empty string when the text
     * does not parse or has no such key.
     */
    public static String parseRefId(String json) {
        String refId = "";
        try {
            JSONObject root = new JSONObject(json);
            refId = root.getString("refId");
        }
        catch (Exception e) {
        }
        return refId;
    }

    /** Progress of a send to several friends: its start, each step, and its end. */
    public void onBegin(String message) {
    }

    public void onProgress(String message) {
    }

    public void onEnd(String message) {
    }
}
