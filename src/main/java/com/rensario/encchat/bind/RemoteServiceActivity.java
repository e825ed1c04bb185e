/*
 * Screen for binding to the app's RemoteService. onCreate starts the service and wires three
 * buttons to bind, a test call and unbind. Binding is asynchronous: RemoteServiceConnection later
 * fills remoteService and registers callback. unbindRemoteService reverses both and clears the
 * state, so test calls do nothing while unconnected. onPause and onResume report activity end and
 * start to OfflineManager.
 */
package com.rensario.encchat.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Button;

import com.encchat.remote.IRemoteServiceCallback;
import com.encchat.remote.IRemoteService;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

public class RemoteServiceActivity extends Activity {
  private ServiceConnection connection = new RemoteServiceConnection(this);

  /**
   * Set by RemoteServiceConnection on connect; null before that and after unbindRemoteService.
   */
  IRemoteService remoteService;

  /** True from a successful bindService call until unbindService. */
  private boolean bound;

    final IRemoteServiceCallback.Stub callback = new RemoteResponseCallback(this);

    final void bindRemoteService() {
    AppLogger.logInfo("Binding", "startBind");
    // Binds by the interface's class name, in this app's package (Android binds only explicit
    // service intents). The result is only logged, and remoteService stays null until
    // onServiceConnected.
    final boolean tempCondition = bindService(
            new Intent(IRemoteService.class.getName()).setPackage(getPackageName()),
        connection, Context.BIND_AUTO_CREATE);

    // bound tracks a pending or live binding, so unbind can still run before onServiceConnected
    // has set remoteService.
    if (tempCondition) {
      bound = true;
    }

    AppLogger.logInfo("Binding", "startBind:tempCondition:" + tempCondition);
  }


    final void unbindRemoteService() {
    AppLogger.logInfo("Binding", "disconnect");
    // Nothing to release when no service is connected or pending
    if (remoteService == null && !bound) {
      return;
    }
    try {
      if (remoteService != null) {
        // Unregistration needs the live proxy, so it happens before unbinding and clearing
        // remoteService. A RemoteException here is printed and unbinding still proceeds.
        remoteService.unregisterCallback(callback);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    unbindService(connection);
    bound = false;
    remoteService = null;
  }


    final void testRemoteCall() {
    AppLogger.logInfo("Binding", "fireTest");

    try {
        // Clicks before connection or after unbind are ignored, and any exception from the remote
        // call is only logged.
        if (remoteService != null)
        remoteService.setAll(1, 2L, true, 3.0f, 4.0, "str:" + System.currentTimeMillis());
    } catch (Exception e) {
      AppLogger.logError("Binding", "fireTest:e:" + e);
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starting the service as well as binding keeps it running after unbind, until it is stopped.
    startService(new Intent(RemoteServiceActivity.this,
        RemoteService.class));

    setContentView(R.layout.remote_service_binding);
    Button bind = (Button) findViewById(R.id.bind);
    bind.setOnClickListener(new BindClickListener(this));
    Button kill = (Button) findViewById(R.id.kill);
    kill.setOnClickListener(new KillClickListener(this));
    Button unbind = (Button) findViewById(R.id.unbind);
    unbind.setOnClickListener(new UnbindClickListener(this));

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unbindRemoteService();
  }

    @Override
    protected void onPause() {
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
    }

}
