/*
 * ContactProcessor used after a verification change. Its hooks record sync progress in preferences
 * as a small JSON object, {"status":"2"} on start and {"status":"1"} on finish, written through
 * the helper's context.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class VerifiedContactProcessor extends ContactProcessor {

    final ContactSyncHelper helper;

    VerifiedContactProcessor(ContactSyncHelper helper, Context context) {
        super(context);
        this.helper = helper;
    }

    @Override
    public void onSyncFinished() {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("status", "1");
            AppPreferences.initInstance(helper.context).setContactLoop(jobj.toString());
        } catch (JSONException e) {
            // A JSONException from put is only printed, and the stored value is left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onSyncStarted() {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("status", "2");
            AppPreferences.initInstance(helper.context).setContactLoop(jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
