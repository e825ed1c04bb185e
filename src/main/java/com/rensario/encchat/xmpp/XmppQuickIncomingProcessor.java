/*
 * Handles one incoming stanza from the quick connection. process acts only when the context is
 * still held and the stanza is a Message. processMessageNoThread then checks whether MucHelper
 * accepts the sender JID. If it does, the JID is split into room and resource. When that resource
 * equals this device's resource, the stored message's expiry is updated and XMPP_REFRESH_ACTION is
 * broadcast with UPDATE_SENT set. Every exception ends in a log entry.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class XmppQuickIncomingProcessor
{
    private ContextRef contextHolder;
    private boolean handled = false;
    private Stanza stanza;
    private boolean jidValid = false;
    /**
     * This device's own resource, compared with the resource part of the sender JID.
     */
    private String resource = null;

    public XmppQuickIncomingProcessor(Context appContext, Stanza stanza, String resource)
    {
        this.contextHolder = new ContextRef(appContext);
        this.handled = false;
        this.resource = resource;
        this.stanza = stanza;
    }

    public void process()
    {

        try
        {
            // A released context, a null stanza or a non-Message stanza ends processing without
            // any log entry.
            Context context = this.contextHolder.getContext();
            if (context != null)
            {
                if (this.stanza != null)
                {
                    if (stanza instanceof Message)
                    {
                        Message msg = (Message) stanza;
                        processMessageNoThread(context, msg);
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("XmppQuickIncomingProcessor", "process_noThread:e:" + e);
        }
    }

    public boolean isHandled()
    {
        return this.handled;
    }


    private void processMessageNoThread(Context context, Message message)
    {
        AppLogger.logInfo("XmppQuickIncoming", "processMessage_noThread:type:" + message.getType());

        String msgId = message.getStanzaId();
        String rawContent = message.getBody();

        String jid = message.getFrom();

        AppLogger.logInfo("XmppQuickIncomingProcessor", "processMessage_noThread:msgId:" + msgId);

        AppLogger.logInfo("XmppQuickIncomingProcessor", "processMessage_noThread:hasContent:" + (rawContent != null));

        AppLogger.logInfo("XmppQuickIncomingProcessor", "processMessage_noThread:jid:" + jid);
        String realJid = null;
        AppLogger.logInfo("XmppQuickIncomingProcessor", "processMessage_noThread:realJid:" + realJid);

        // A stanza that has no body or no sender is ignored.
        if ((rawContent == null) || (jid == null))
        {
            return;
        }

        this.jidValid = MucHelper.isMucJid(jid);
        if (this.jidValid)
        {
            // Expects a "room/resource" JID. With no "/", parts[1] throws and process() catches it.
            String[] parts = jid.split("/");
            String refMSISDN = parts[0];
            String refDeviceId = parts[1];

            // The comparison ignores case, so resource "Dev1" matches "dev1". A null resource
            // matches nothing.
            if (refDeviceId.equalsIgnoreCase(this.resource))
            {
                // The broadcast is sent only when at least one stored row changed, so a message id
                // that is unknown for this room triggers no refresh.
                int MsgRowCount = DbFacade.updateChatMessageExpiry(context, refMSISDN, msgId, "01");
                if (MsgRowCount > 0)
                {
                    Bundle args = new Bundle();
                    // The sender JID without its resource, which is the same value as refMSISDN.
                    args.putString("JID", message.getFrom().split("/")[0]);
                    args.putBoolean("UPDATE_SENT", true);
                    args.putString("MSG_ID", msgId);

                    LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.XMPP_REFRESH_ACTION, args);
                }
            }
        }

        ChatMessage cm = new ChatMessage(true, rawContent, null);
        if ((cm.isParsed()) //Only Recognised Messages are allowed
                && (cm != null))
        {
            cm.getType();
        }
    }

}
