/*
 * Reports the end of an incoming call to the server on a background thread. The controller's
 * display name is used as the transaction ID, and CallManager formats the duration.
 */
package com.rensario.enc.sip;

class CallEndRunnable
  implements Runnable
{
  final IncomingCallController owner;
  final long startTime;
  final boolean useDuration;

  CallEndRunnable(IncomingCallController controller, boolean useDuration, long startTime)
  {
    this.owner = controller;
    this.useDuration = useDuration;
    this.startTime = startTime;
  }

  public void run()
  {
    long elapsed;
    // When useDuration is false the duration sent is zero. Otherwise, a start of 10000 and a
    // current time of 70000 give 60000 ms before formatting.
    if (this.useDuration)
      elapsed = System.currentTimeMillis() - this.startTime;
    else
      elapsed = 0L;
    HttpCallHandle.getInstance(this.owner.context).endCall(this.owner.displayName, this.owner.callLogger.formatDuration(elapsed));
  }
}
