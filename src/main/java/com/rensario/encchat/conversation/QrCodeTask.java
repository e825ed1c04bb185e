/*
 * Sends QR data as a chat message on whichever thread runs it. run builds a MessageSender from the
 * stored context, the QR payload and the contact message's JSON, calls onSendError, sends, and
 * passes the resulting stanza id to handleStatus.
 */
package com.rensario.encchat.conversation;

import android.content.Context;

import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageSender;

import java.lang.ref.WeakReference;

public class QrCodeTask implements MessageTask {
    /**
     * Held weakly, so a queued task does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    private String refId;
    private String jid;
    private ChatMessage contact;
    private String qrData;
    public QrCodeTask(Context context, String jid, ChatMessage contact, String qrData) {
        contextRef = new WeakReference<>(context);
        refId = "QR_" + System.currentTimeMillis();
        this.jid = jid;
        this.contact = contact;
        this.qrData = qrData;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public String getMessageId() {

        return null;
    }

    @Override
    public void run() {
        String json = contact.getJson();
        MessageSender messageSender = new MessageSender(contextRef.get(), qrData, json);
        messageSender.onSendError(jid);
        messageSender.send();
        String stanzaId = messageSender.getStanzaId();
        handleStatus(jid, stanzaId);
    }

    public void handleStatus(String status, String stanzaId) {
    }

    public void handleResult(String result, ChatMessage chatMessage) {

    }
}
