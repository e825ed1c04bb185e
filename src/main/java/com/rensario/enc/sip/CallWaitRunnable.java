/*
 * Runs the controller's blocking status poll on its own thread, because waitForAnswer can sleep
 * for about twenty seconds.
 */
package com.rensario.enc.sip;

class CallWaitRunnable
  implements Runnable
{
  final IncomingCallController owner;

  CallWaitRunnable(IncomingCallController controller)
  {
    this.owner = controller;
  }

  public void run()
  {
    this.owner.waitForAnswer();
  }
}
