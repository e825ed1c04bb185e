/*
 * Counts the verify screen's resendSeconds down by one per run. It sends the new value to the
 * activity's handler, or a failure flag once the count is zero.
 */
package com.rensario.encchat.app;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final VerifyCode activity;

    CountdownTask(VerifyCode verifyCode) {
        super();
        activity = verifyCode;
    }

    public void run() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        // For example, 3 sends "2", then "1", then "0". The next run sees 0 and sends SUCCESS
        // false on that run and on every run after it.
        if (activity.resendSeconds > 0) {
            int tick = activity.resendSeconds - 1;
            bundle.putBoolean("SUCCESS", true);
            bundle.putString("VALUE", Integer.toString(tick));
            activity.resendSeconds = tick;
        } else {
            bundle.putBoolean("SUCCESS", false);
        }
        message.setData(bundle);
        activity.handler.sendMessage(message);

    }
}
