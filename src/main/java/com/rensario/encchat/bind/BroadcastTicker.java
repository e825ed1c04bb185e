/*
 * Pushes a timestamped copy of a text to every callback registered with the parent's service, once
 * a second for 100 rounds, on whatever thread runs it.
 */
package com.rensario.encchat.bind;

import android.os.RemoteException;

import com.encchat.remote.IRemoteServiceCallback;

class BroadcastTicker  implements Runnable {

    final RemoteServiceStub parent ;


    final  String text ;

    BroadcastTicker(RemoteServiceStub parent,String text)
    {
        this.parent=parent;
        this.text=text ;
    }

    @Override
    public void run() {

        for(int i=0;i<100;i++)
        {
            // Broadcast to all clients the new value.
            final int N = parent.service.callbacks.beginBroadcast();
            for (int ii=0; ii<N; ii++) {
                try {
                    ((IRemoteServiceCallback) parent.service.callbacks.getBroadcastItem(ii)).onNotify(0, -1,
                            text+"--"+System.currentTimeMillis());




                } catch (RemoteException e) {
                    // the RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }
            // Each beginBroadcast has to be matched by finishBroadcast before the next round, or
            // the next beginBroadcast fails.
            parent.service.callbacks.finishBroadcast();
            try
            {

                // Interrupts are swallowed, so the loop always runs all 100 rounds.
                Thread.sleep(1000);


            }
            catch(Exception ex)
            {

            }


        }

    }



}
