/*
 * Binder implementation returned to clients. It logs incoming values and starts a BroadcastTicker
 * thread on each setAll call. It adds callbacks to the owning RemoteService's list and removes
 * them again, ignoring null.
 */
package com.rensario.encchat.bind;

import com.encchat.remote.IRemoteService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.util.AppLogger;

class RemoteServiceStub extends IRemoteService.Stub {
    final RemoteService service;

    RemoteServiceStub(RemoteService service) {
        this.service = service;
    }

    @Override
    public int getPid() {
    // Returns the pid of the process hosting the service, which also appears in the setAll log.
    return android.os.Process.myPid();

  }


    @Override
    public void setNamedValue(int passengers, int luggage, String name) {
    AppLogger.logInfo("RemoteService", "send:" + passengers + ":" + luggage + ":" + name);

  }


    @Override
    public void setAll(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String text) {
    AppLogger.logInfo("RemoteService", "basicTypes:" + intValue + ":" + longValue + ":" + boolValue + ":" + floatValue + ":" + doubleValue + ":" + text
        + ":: - -::" + getPid());
      // Each call starts its own new thread, given this stub and the text.
      Thread ticker =new Thread(new BroadcastTicker(this, text));
      ticker.start();
  }


  @Override
  public void registerCallback(IRemoteServiceCallback cb)  {


    if (cb != null) service.callbacks.register(cb);
  }


  @Override
  public void unregisterCallback(IRemoteServiceCallback cb) {
    if (cb != null) service.callbacks.unregister(cb);
  }

}
