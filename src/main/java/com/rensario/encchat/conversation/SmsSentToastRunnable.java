/*
 * Shows a short toast with the send_sms_success text, using the context and activity of the owning
 * SendMessageThread. SmsSendCallback posts it to the UI thread.
 */
package com.rensario.encchat.conversation;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class SmsSentToastRunnable implements Runnable {
    final SmsSendCallback owner;

    SmsSentToastRunnable(SmsSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.owner.context, this.owner.owner.activity.getString(R.string.send_sms_success), Toast.LENGTH_SHORT).show();
    }
}
