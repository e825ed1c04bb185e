/*
 * Runs on the UI thread after a MessageSendThread has built its message, and decides the next
 * step. On a first pass it appends the message and starts the retry pass. On the retry pass it
 * sends either a file through the activity, after an optional warning dialog, or a
 * SendMessageThread carrying the contact's JSON. Which route applies depends on
 * ConversationActivity_v3.mediaSendRetry at the moment this runs.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.CustomHttpClient;

class SendFollowUpRunnable implements Runnable {
    final MessageSendThread owner;

    SendFollowUpRunnable(MessageSendThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (ConversationActivity_v3.mediaSendRetry) {
            // In this branch the result of appendMessage is not checked. A retry pass does nothing
            // further when the account is flagged invalid.
            if (!this.owner.retry) {
                this.owner.activity.messageAdapter.appendMessage(this.owner.message);
                new MessageSendThread(this.owner.activity, this.owner.jid, this.owner.contact, true).start();
            } else if (!CustomHttpClient.isAccountInvalid()) {
                String fileInfo = this.owner.activity.smsHelper.getInternationalWarning(this.owner.activity);
                // An empty warning sends the file directly; any text is shown in a resend dialog
                // that receives the same arguments.
                if (fileInfo.isEmpty()) {
                    ConversationActivity_v3.sendFileStatic(this.owner.activity, this.owner.contact.getJson(), this.owner.jid, ConversationActivity_v3.mediaSendRetry, this.owner.message);
                } else {
                    ConversationActivity_v3.showResendDialogStatic(this.owner.activity, fileInfo, this.owner.contact.getJson(), this.owner.jid, ConversationActivity_v3.mediaSendRetry, this.owner.message);
                }
            }
        } else if (this.owner.activity.messageAdapter.appendMessage(this.owner.message)) {
            // Reached only when appendMessage accepted the message. The input is cleared and, in a
            // one-to-one chat, the peer's status shown again before the next thread starts (a
            // group's header keeps its members).
            this.owner.activity.messageInput.setText(null);
            if (!this.owner.activity.isGroup) {
                ConversationActivity_v3.reloadMessagesStatic(this.owner.activity, true);
            }
            if (!this.owner.retry) {
                // A first pass starts the retry pass. A retry pass ends the chain with a
                // SendMessageThread that has an empty tag and asSms set to mediaSendRetry, which
                // was false when this branch was chosen.
                new MessageSendThread(this.owner.activity, this.owner.jid, this.owner.contact, true).start();
            } else {
                new SendMessageThread(this.owner.activity, this.owner.activity.context, this.owner.contact.getJson(), this.owner.jid, ConversationActivity_v3.mediaSendRetry, "").start();
            }
        }
    }
}
