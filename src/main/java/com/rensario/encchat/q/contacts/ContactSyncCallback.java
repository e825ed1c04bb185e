/*
 * Records sync progress from ContactProcessor callbacks in the contact loop preference that
 * ContactLooperTask reads: "2" when a sync starts and "1" when it finishes.
 */
package com.rensario.encchat.q.contacts;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ContactProcessor;

import org.json.JSONException;
import org.json.JSONObject;

class ContactSyncCallback extends ContactProcessor {
    final ContactLooperWorker worker;

    ContactSyncCallback(ContactLooperWorker worker, Context context) {
        super(context);
        this.worker = worker;
    }

    @Override
    public void onSyncFinished() {
        // store looper state same as sync status
        JSONObject jsonobject = new JSONObject();
        try {
            // The stored object holds only status, with no ts. ContactLooperTask acts only on "0"
            // and "9100", so it starts nothing while this value stands.
            jsonobject.put("status", "1");
            worker.looper.preferences.setContactLoop(jsonobject.toString());
        } catch (JSONException jsonexception) {
            AppLogger.logException(ContactLooper.TAG, jsonexception);
        }
    }

    @Override
    public void onSyncStarted() {
        // store looper state same as sync status
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("status", "2");
            worker.looper.preferences.setContactLoop(jsonobject.toString());
        } catch (JSONException jsonexception) {
            AppLogger.logException(ContactLooper.TAG, jsonexception);
        }

    }
}
