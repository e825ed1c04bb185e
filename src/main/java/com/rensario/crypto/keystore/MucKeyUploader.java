/*
 * Sends a group's per-member encrypted key map to the server and, on success, adopts the version
 * the server assigns.
 */
package com.rensario.crypto.keystore;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;

import org.json.JSONObject;

public class MucKeyUploader {

    public static final String TAG = MucKeyUploader.class.getSimpleName();

    /**
     * Returns false on an error reply or on any exception, including a reply without VER, for
     * which getString throws. Otherwise the object's version is overwritten with the server's VER,
     * so callers save the server version rather than their local one.
     */
    public static boolean uploadMucKey (Context context, MucKeyObject mucko, String sMember) {
        boolean result = true;
        try {
            String sJsonData = mucko.toJsonString();
            String xmlData = ServerApi.requestGroupKey(context, mucko.getGroupName(), sJsonData);
            JsonResultHandler jsonHandler = new JsonResultHandler(xmlData);
            JSONObject jsonRoot = jsonHandler.json;
            if (jsonHandler.hasError()) {
                result = false;
            } else {
                mucko.setVersion(jsonRoot.getString("VER"));
            }
        } catch (Exception e) {
            result = false;
            AppLogger.logError(TAG, "uploadMUCKeyToServer: " + e.toString());
        }
        return result;
    }
}
