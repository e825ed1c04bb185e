/*
 * Listens for the auto-fill broadcast registered by the verification fragment and passes each
 * received intent to the fragment's timer handler, so CodeReceivedRunnable fills in the code on
 * that handler's thread.
 */
package com.rensario.encchat.contact2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive the verification code by broadcast.
 */
class CodeReceiver extends BroadcastReceiver {

  CodeReceiver(VerificationPhoneFragment s) {

    super();
    this.fragment = s;

  }

  @Override
  public void onReceive(
      Context context, Intent intent) {

    fragment.timerHandler.post(
        new CodeReceivedRunnable(this, intent));

  }

  final VerificationPhoneFragment fragment;

}
