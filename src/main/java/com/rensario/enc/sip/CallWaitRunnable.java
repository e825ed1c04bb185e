package com.rensario.enc.sip;

/**
 * Runs the blocking waitForAnswer poll on a background thread.
 */
class CallWaitRunnable
  implements Runnable
{
  final IncomingCallController owner;

  CallWaitRunnable(IncomingCallController paramIncomingCallController)
  {
    this.owner = paramIncomingCallController;
  }

  public void run()
  {
    this.owner.waitForAnswer();
  }
}
