/*
 * Broadcast receiver tied to a ForegroundService; it starts that service's call timer for every
 * intent it gets, whatever the action.
 */
package com.rensario.enc.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver
{
  final ForegroundService service;

  ServiceReceiver(ForegroundService service)
  {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent)
  {
    this.service.startCallTimer();
  }
}
