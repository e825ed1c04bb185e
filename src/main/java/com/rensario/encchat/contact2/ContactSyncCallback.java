/*
 * Sync callbacks for SyncContactsFragment that record a JSON status in the app state's contact
 * loop: "1" when the sync finishes and "2" when it starts. A finished sync then reloads contacts
 * through loadContactsAsync, which works on a new thread. A started sync posts
 * SyncContactErrorRunnable to the UI thread. Both callbacks rely on the fragment's appState, which
 * is set in its onCreate.
 */
package com.rensario.encchat.contact2;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ContactProcessor;

import org.json.JSONException;
import org.json.JSONObject;

class ContactSyncCallback extends ContactProcessor {

    ContactSyncCallback(SyncContactsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSyncFinished() {
        JSONObject cloopResult = new JSONObject();
        try {
            cloopResult.put("status", "1");
            this.fragment.appState.setContactLoop(cloopResult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Exceptions from the reload are caught and dropped, so a failing reload does not
        // propagate out of the callback.
        try {
            AppLogger.logInfo("SyncContact", "performContactSyncProcess---");
            this.fragment.loadContactsAsync(null, true);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSyncStarted() {
        JSONObject cloopErrorResult = new JSONObject();
        try {
            cloopErrorResult.put("status", "2");
            this.fragment.appState.setContactLoop(cloopErrorResult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fragment's activity must still be attached here, since its UI thread is reached
        // through getSherlockActivity.
        this.fragment.getSherlockActivity().runOnUiThread(new SyncContactErrorRunnable(this));
    }

    final SyncContactsFragment fragment;
}
