/*
 * Links a BindHelper to the chat service: on connect it wraps the binder, stores the proxy in the
 * owner's mService and registers the owner's callback; on disconnect it only logs.
 */
package com.rensario.encchat.bind;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.encchat.remote.IRemoteService;
import com.rensario.encchat.util.AppLogger;

class BindConnection  implements ServiceConnection{


final    BindHelper owner ;



    BindConnection(final  BindHelper owner)
    {
        this.owner = owner ;
    }





    @Override
public void onServiceConnected(ComponentName Name, IBinder service) {
        AppLogger.logInfo("BindHelper", "onServiceConnected");
        // mService is static in BindHelper, so this proxy serves every instance, and
        // PendingSendTask stops waiting once it is set.
        owner.mService = IRemoteService.Stub.asInterface(service);


        try {

            owner.mService.registerCallback(owner.callback);
        } catch (RemoteException re) {
            AppLogger.logError("BindHelper", "mConnection:re:" + re);
        }

        AppLogger.logInfo("BindHelper", "onServiceConnected:mService:" + owner.mService);
    }
    @Override
public void onServiceDisconnected(ComponentName Name) {
        AppLogger.logInfo("BindHelper", "onServiceDisconnected");
    }
}
