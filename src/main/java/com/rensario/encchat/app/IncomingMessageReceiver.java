/*
 * Turns an intent's id, mode and data extras into a setNamedValue call on the service's own
 * binder. Broadcasts therefore take the same path as calls from remote clients.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

class IncomingMessageReceiver extends BroadcastReceiver {

    final ChatService service;

    IncomingMessageReceiver(ChatService chatService) {
        super();
        service = chatService;
    }

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing id or mode defaults to 0. Missing data arrives as null.
            int case_id = bundle.getInt("id", 0);
            int msgType = bundle.getInt("mode", 0);
            String message = bundle.getString("data");
            try {
                service.binder.setNamedValue(case_id, msgType, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
