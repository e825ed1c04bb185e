/*
 * Service connection for RemoteServiceActivity. On connect it wraps the binder as IRemoteService,
 * stores it in the activity and registers the activity's callback. It shows a toast on connect and
 * on disconnect.
 */
package com.rensario.encchat.bind;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.encchat.remote.IRemoteService;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

class RemoteServiceConnection implements ServiceConnection {
    final RemoteServiceActivity activity;

    RemoteServiceConnection(RemoteServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

    AppLogger.logInfo("Binding", "onServiceConnected");
        Toast.makeText(
            activity,
            activity.getResources().getString(
                R.string.remote_service_connected), Toast.LENGTH_SHORT)
        .show();
      // remoteService is set before registration, so it stays set even when registerCallback
      // throws and only the error is logged.
      activity.remoteService = IRemoteService.Stub.asInterface(service);
    try {
      activity.remoteService.registerCallback(activity.callback);
    } catch (RemoteException re) {
      AppLogger.logError("Binding", "mConnection:re:" + re);
    }

    AppLogger.logInfo("Binding", "onServiceConnected:mService:" + activity.remoteService);
  }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    /*
     * This is called when the connection with the service has been unexpectedly disconnected --
     * process crashed.
     */
    AppLogger.logInfo("Binding", "onServiceDisconnected");
    // On disconnect only a toast and logs are produced; remoteService and bound keep their values
    // until unbindRemoteService runs.
    Toast
        .makeText(
            activity,
            activity.getResources().getString(
                R.string.remote_service_disconnected),
            Toast.LENGTH_SHORT).show();

    AppLogger.logInfo("Binding", "onServiceDisconnected");
  }
}
