/*
 * Fills in a verification code delivered by broadcast and starts verification with it, on the
 * countdown handler's thread where CodeReceiver posts it.
 */
package com.rensario.encchat.contact2;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;

class CodeReceivedRunnable implements Runnable {

  CodeReceivedRunnable(
      CodeReceiver r,
      Intent i) {

    this.receiver = r;
    this.intent = i;

  }

  public void run() {

    Bundle bundle = intent.getExtras();
    String sCode = bundle.getString("CODE");
    AppLogger.logInfo(VerificationPhoneFragment.VERIFICATION_PHONE_CLASS_NAME,
        "RefreshReceiver:Code:" + sCode);
    // Set before verifyCode is called, so a later Done press no longer starts a second check.
    receiver.fragment.codeReceived = true;
    receiver.fragment.mobileNumberInput.setText(sCode.trim());
    receiver.fragment.verifyCode();

  }

  final CodeReceiver receiver;
  final Intent intent;
}
