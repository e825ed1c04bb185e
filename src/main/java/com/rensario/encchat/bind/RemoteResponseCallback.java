/*
 * Callback the activity registers with the remote service once connected. getValue always returns
 * 0, and onNotify only logs planeNum and source.
 */
package com.rensario.encchat.bind;

import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.util.AppLogger;

class RemoteResponseCallback extends IRemoteServiceCallback.Stub {
    final RemoteServiceActivity activity;

    RemoteResponseCallback(RemoteServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getValue() {
    return 0;
  }

    @Override
    public void onNotify(int flightNum, int planeNum, String source) {
    AppLogger.logInfo("Binding", "response:" + planeNum + ":" + source);
  }

}
