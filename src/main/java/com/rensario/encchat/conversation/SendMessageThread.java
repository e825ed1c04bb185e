/*
 * Sends a message on a background thread through an SmsSendCallback, then updates the list and
 * plays an alert. sendMessage configures and runs the sender, and the callback writes
 * serverResponse and needsListAdd back into this thread. afterSend reads them and either stamps
 * and posts the message given to setMessage or asks the adapter to redraw.
 */
package com.rensario.encchat.conversation;

import android.content.Context;

import com.rensario.encchat.util.SoundUtil;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

class SendMessageThread extends Thread {
    final ConversationActivity_v3 activity;
    /**
     * Set by SmsSendCallback.onStanzaSent when the adapter already holds the sent id; afterSend
     * then only needs a redraw.
     */
    boolean needsListAdd = false;
    /**
     * Stanza id reported by the callback; null until onStanzaSent runs.
     */
    String serverResponse;
    /**
     * Stays null unless setMessage is called before start, and while null afterSend skips the
     * stamping branch.
     */
    ConversationContentData message = null;
    Context context;
    private String body;
    String recipient;
    private boolean asSms;
    private String tag;

    public SendMessageThread(ConversationActivity_v3 activity, Context context, String body, String to, boolean asSms, String tag) {
        this.activity = activity;
        this.context = context;
        this.body = body;
        this.recipient = to;
        this.asSms = asSms;
        this.tag = tag;
    }

    protected void sendMessage() {
        MessageSender sender = new SmsSendCallback(this, this.context, activity.chatJid, this.body);
        // All configuration happens before send(). afterSend runs on this same thread after send()
        // returns, so it sees whatever the callback stored by then.
        sender.onSendError(this.recipient);
        sender.setEncrypted(this.activity.isNoEncrypt);
        sender.setSmsTarget(this.asSms, this.tag);
        sender.send();
        afterSend();
    }

    public void setMessage(ConversationContentData message) {
        this.message = message;
    }

    protected void afterSend() {
        // The message is stamped with the stanza id, the current time and fromMeValue "1".
        // SendResultRunnable then appends it and clears the input on the UI thread.
        if (this.message != null && ConversationActivity_v3.mediaSendRetry) {
            this.message.setMsgId(this.serverResponse);
            this.message.setMediaInfo(new ConversationTime(TimeStampFormatter.getInstance().nowAsDateTime()));
            this.message.fromMeValue = "1";
            this.activity.runOnUiThread(new SendResultRunnable(this));
        } else if (this.needsListAdd) {
            this.activity.messageAdapter.notifyOnUiThread(this.activity);
        }
        SoundUtil playsound = new SoundUtil(this.activity);
        // The alert plays after every send, whichever branch ran.
        playsound.playAlert(42);
    }

    @Override
    public void run() {
        sendMessage();
    }
}
