/*
 * Timer task that counts its own runs for a ForegroundService and calls handleOutgoingFailure if
 * foregroundStarted is still false when the count reaches 120.
 */
package com.rensario.enc.sip;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
  int elapsedTicks = 0;
  final ForegroundService service;

  TimeoutTask(ForegroundService service)
  {
    this.service = service;
  }

  public void run()
  {
    // The check runs before the increment, so it fires on the 121st run and never again; with a 1
    // s period that is about 120 s after the first run.
    if ((this.elapsedTicks == 120) && (!this.service.foregroundStarted))
      this.service.handleOutgoingFailure();
    this.elapsedTicks = (1 + this.elapsedTicks);
  }
}
