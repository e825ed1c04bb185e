/*
 * Builds the message for a send on a background thread and hands it to SendFollowUpRunnable on the
 * UI thread. The first pass (retry false) creates an audio-reference message with a time-based id.
 * SendFollowUpRunnable then starts a second pass with retry true, which builds the message from
 * the given jid and contact.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.chat.ChatMessage;

class MessageSendThread extends Thread {
    final ConversationActivity_v3 activity;
    ChatMessage contact;
    ConversationContentData message;
    String jid;
    boolean retry;

    public MessageSendThread(ConversationActivity_v3 activity, String jid, ChatMessage contact, boolean retry) {
        this.activity = activity;
        this.jid = jid;
        this.contact = contact;
        this.retry = retry;
    }

    protected Void prepareMessage() {
        if (retry) {
            this.message = ConversationAdapter.createMessage(this.jid, this.contact, this.activity.chatJid, true, ConversationActivity_v3.mediaSendRetry);
        } else {
            // The id is the current time in milliseconds with "_11" appended.
            this.message = ConversationAdapter.createMessage(System.currentTimeMillis() + "_11", ChatMessage.createAudioRef(0, "", this.contact.messageId), this.activity.chatJid, false, ConversationActivity_v3.mediaSendRetry);
        }
        // When encryption is off, a null type or "31" becomes "310" and "32" becomes "320"; other
        // types are left unchanged.
        if (this.activity.isNoEncrypt) {
            if (this.message.getMsgType() == null || this.message.getMsgType().equals("31")) {
                this.message.setMsgType("310");
            } else if (this.message.getMsgType().equals("32")) {
                this.message.setMsgType("320");
            }
        }
        // The UI follow-up is posted only after message is assigned, because SendFollowUpRunnable
        // reads it along with jid, contact and retry.
        updateUi();
        return null;
    }

    protected void updateUi() {
        this.activity.runOnUiThread(new SendFollowUpRunnable(this));
    }

    @Override
    public void run() {
        prepareMessage();
    }
}
