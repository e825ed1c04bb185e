/*
 * Shows a short toast with the send_sms_fail text, reaching the context and activity through the
 * callback's SendMessageThread. SmsSendCallback posts it to the UI thread.
 */
package com.rensario.encchat.conversation;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class SmsFailToastRunnable implements Runnable {
    final SmsSendCallback owner;

    SmsFailToastRunnable(SmsSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.owner.context, this.owner.owner.activity.getString(R.string.send_sms_fail), Toast.LENGTH_SHORT).show();
    }
}
