package com.rensario.encchat.bind;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.encchat.remote.IRemoteService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.util.AppLogger;

/**
 * Example bound remote services. This demonstrates how to create a remote service that
 * interacts with a client; clients bind to the service in
 * {@link RemoteServiceActivity#bindRemoteService}, and unbind again in
 * {@link RemoteServiceActivity#unbindRemoteService}.
 */
public class RemoteService extends Service {
  /**
   * This is a list of callbacks that have been registered with the service.
   */
    final RemoteCallbackList<IRemoteServiceCallback> callbacks =
        new RemoteCallbackList<IRemoteServiceCallback>();

  /**
   * A single binder per service instance, returned for every bind.
   */
  private final IRemoteService.Stub binder = new RemoteServiceStub(this);

  @Override
  public IBinder onBind(Intent intent) {
    AppLogger.logInfo("RemoteService", "onBind");
    return binder;
  }

  @Override
  public void onCreate() {
    AppLogger.logInfo("RemoveService", "onCreate");
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    /*
     * Unregister all callbacks.
     */
    callbacks.kill();
  }
}
