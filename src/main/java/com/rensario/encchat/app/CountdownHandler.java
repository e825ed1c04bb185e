/*
 * Applies CountdownTask messages to the verify screen. A SUCCESS message shows the remaining
 * seconds. Any other message shows the time-out text, marks the screen verified and finishes it.
 */
package com.rensario.encchat.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {

    final VerifyCode activity;

    CountdownHandler(VerifyCode verifyCode) {
        // The no-argument Handler constructor binds to the looper of the thread that builds it.
        super();
        activity = verifyCode;
    }

    public void handleMessage(Message message) {
        Bundle bundle = message.getData();
        if (bundle.getBoolean("SUCCESS")) {
            activity.timerText.setText(bundle.getString("VALUE"));
        } else {
            activity.timerText.setText(KryptoApplication.getInstance().getResources().getString(R.string.time_out));
            activity.verified = true;
            // finish() goes through runOnUiThread by way of FinishActivityRunnable.
            activity.runOnUiThread(new FinishActivityRunnable(this));
        }
    }
}
