package com.rensario.enc.sip;

/**
 * Sends END off the calling thread. Duration is now minus startTime if the call connected, else 0
 * ms, formatted by CallManager.
 */
class CallEndRunnable
  implements Runnable
{
  final IncomingCallController owner;
  final long startTime;
  final boolean useDuration;

  CallEndRunnable(IncomingCallController paramIncomingCallController, boolean paramBoolean, long paramLong)
  {
    this.owner = paramIncomingCallController;
    this.useDuration = paramBoolean;
    this.startTime = paramLong;
  }

  public void run()
  {
    long l;
    if (this.useDuration)
      l = System.currentTimeMillis() - this.startTime;
    else
      l = 0L;
    HttpCallHandle.getInstance(this.owner.context).endCall(this.owner.displayName, this.owner.callLogger.formatDuration(l));
  }
}
