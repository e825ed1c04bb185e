/*
 * Delivers one value to the chat service after BindHelper found no connection, polling for
 * mService before calling setNamedValue.
 */
package com.rensario.encchat.bind;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ChatService;

class PendingSendTask  implements Runnable {

    final    BindHelper owner ;

    final    int type ;
    final   int resultCode ;
    final   String json ;

    PendingSendTask(final  BindHelper owner, final int type, final int resultCode, final String json)
    {
        this.owner=owner ;
        this.type=type ;
        this.resultCode=resultCode ;
        this.json=json ;

    }


    @Override
public void run() {
        try {


            // Wait for the service connection, binding again on each attempt.
            for (int attempts = 15; owner.mService == null && attempts > 0; attempts--) {
                // At most 15 rounds of 200 ms, about 3 seconds, before giving up; an interrupt
                // cuts a sleep short but does not end the loop.
                try {
                    AppLogger.logInfo("BindHelper", "waitinggggg:" + attempts);
                    Thread.sleep(200);
                } catch (InterruptedException e) {

                }

                // Each round binds twice, once here and once through beginBind, always with the
                // owner's connection object.
                owner.context.bindService(new Intent(owner.context,
                                ChatService.class), owner.connection,
                        Context.BIND_AUTO_CREATE);


                owner.beginBind(owner.context);
            }

            try {
                // If the service never connected, the message is dropped without notice. A
                // RemoteException is logged.
                if (owner.mService != null)
                    owner.mService.setNamedValue(type, resultCode, json);
            } catch (RemoteException ex) {
                AppLogger.logError("BindHelper", "send:remote:" + ex);
            }
        } catch (Exception ex) {
            // Any other exception from the wait or the send is logged, and the value is lost.
            AppLogger.logError("BindHelper", "send:eeeeee:" + ex);
        }



    }
}
