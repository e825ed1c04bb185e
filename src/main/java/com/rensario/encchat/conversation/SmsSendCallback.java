/*
 * Feeds send results back into its SendMessageThread. onStanzaSent records the stanza id and flags
 * a redraw when the adapter already holds that id for the recipient. onSmsResult runs the base
 * handling first, then posts a success or failure toast to the UI thread.
 */
package com.rensario.encchat.conversation;

import android.content.Context;

import com.rensario.encchat.chat.MessageSender;

class SmsSendCallback extends MessageSender {
    final SendMessageThread owner;

    SmsSendCallback(SendMessageThread owner, Context context, String jid, String body) {
        super(context, jid, body);
        this.owner = owner;
    }

    @Override
    public void onStanzaSent(String stanzaId) {
        this.owner.serverResponse = stanzaId;
        // A null id never sets the flag, so the redraw branch of afterSend stays off.
        if (this.owner.serverResponse != null && this.owner.activity.messageAdapter.containsMessage(this.owner.recipient, this.owner.serverResponse)) {
            this.owner.needsListAdd = true;
        }
    }

    @Override
    public void onSmsResult(boolean ok) {
        super.onSmsResult(ok);
        if (ok) {
            this.owner.activity.runOnUiThread(new SmsSentToastRunnable(this));
        } else {
            this.owner.activity.runOnUiThread(new SmsFailToastRunnable(this));
        }
    }
}
