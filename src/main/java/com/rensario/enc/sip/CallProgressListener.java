/*
 * Callbacks through which a call tells its listener about answer, failure, end, drop, network
 * quality score and status text.
 */
package com.rensario.enc.sip;

public abstract interface CallProgressListener
{
  public abstract void onCallAnswered();

  public abstract void onCallFailed();

  public abstract void onCallEnded();

  public abstract void onCallDropped();

  public abstract void onNetworkQuality(float quality);

  public abstract void onStatusChanged(String status);
}
