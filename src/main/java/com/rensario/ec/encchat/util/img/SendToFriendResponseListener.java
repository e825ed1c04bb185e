/*
 * Handles status messages for one image send: only messages whose request id, operation and mode
 * match the values given at construction, and whose text is non-null, are parsed as JSON. It
 * builds a status JSON from the helper's id and the message's refId, receiverJid and mode, falling
 * back to the helper's values and mode 20. The "a" field picks the step: ProcessEnd sets a direct
 * status or passes statusCode to helper.statusListener.onEnd, ProcessUpdate passes the counts to
 * onProgress, and ProcessBegin calls onBegin. Parse errors are logged, not rethrown.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.bind.StatusListener;

import org.json.JSONObject;

class SendToFriendResponseListener implements StatusListener {
    final ImgSendToFriendHelper helper;
    final int expectedMode;
    final int expectedOperation;
    final String expectedRequestId;

    SendToFriendResponseListener(ImgSendToFriendHelper imgsendtofriendhelper, final String requestId, final int operation, final int mode) {
        helper = imgsendtofriendhelper;
        expectedRequestId = requestId;
        expectedOperation = operation;
        expectedMode = mode;
    }

    @Override
    public void onStatus(final String requestId, final int operation, final int mode, final String message) {
        AppLogger.logInfo("ImgSendToFriendHelper", "response:" + requestId + ":" + expectedRequestId + ":" + operation + ":" + mode + ":" + message);
        if (requestId.equals(expectedRequestId) && operation == expectedOperation && mode == expectedMode && message != null) {
            JSONObject jsonObject;
            String refId;
            try {
                jsonObject = new JSONObject(message);
                refId = jsonObject.optString("refId", helper.refId);
                String receiverJid = jsonObject.optString("receiverJid", helper.receiverJid);
                int sentMode = jsonObject.optInt("mode", 20);
                JSONObject statusJson = new JSONObject();
                String id = helper.id;
                statusJson.put("id", id);
                statusJson.put("refId", refId);
                statusJson.put("receiverJid", receiverJid);
                statusJson.put("mode", sentMode);
                String jsonStr = statusJson.toString();
                final String aValue = jsonObject.optString("a", null);
                if (aValue != null) {
                    AppLogger.logInfo("ImgSendToFriendHelper", "aValue:" + aValue);
                    if (aValue.equals("ProcessEnd")) {
                        // A non-negative STATUS_UPDATE goes straight to setStatus; a missing value
                        // defaults to -1 and falls through to the statusCode path.
                        int statusUpdate = jsonObject.optInt("STATUS_UPDATE", -1);
                        if (statusUpdate >= 0) {
                            helper.setStatus(statusUpdate, jsonStr);
                        } else {
                            // getInt throws when statusCode is absent; the catch below only logs
                            // it, so onEnd is then skipped.
                            helper.statusListener.quality = jsonObject.getInt("statusCode");
                            helper.statusListener.onEnd(jsonStr);
                        }
                    } else if (aValue.equals("ProcessUpdate")) {
                        jsonObject.put("a", "ProcessUpdate");
                        // currentCount and maxLength are required; SendProgressCallback.onProgress
                        // copies these fields into the helper's sent and fail counts.
                        helper.statusListener.width = jsonObject.getInt("currentCount");
                        helper.statusListener.height = jsonObject.getInt("maxLength");
                        helper.statusListener.onProgress(jsonStr);
                        return;
                    } else if (aValue.equals("ProcessBegin")) {
                        helper.statusListener.onBegin(jsonStr);
                        return;
                    }

                }
            } catch (Exception e) {
                AppLogger.logError("ImgSendToFriendHelper", "bindHelper:response:e:" + e);
            }
        }
    }

}
