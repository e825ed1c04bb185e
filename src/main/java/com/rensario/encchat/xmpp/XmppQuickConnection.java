/*
 * Attaches one receive listener and one send listener to an existing Smack connection, and keeps
 * the context and JID that those listeners read. Incoming stanzas go through
 * XmppQuickReceiveListener to XmppQuickIncomingProcessor. Outgoing stanzas go through
 * XmppQuickSendListener to QuickSentProcessor. Each stanza is handled on a new thread.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.util.ContextRef;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppQuickConnection
{
    private XMPPConnection connection = null;
    ContextRef contextHolder = null;
    private StanzaListener sendListener = null;
    private StanzaListener receiveListener = null;
    /**
     * Handed to both processors as their resource value.
     */
    String jid = null;

    public XmppQuickConnection(Context appContext, XMPPConnection connection, String jid)
    {
        this.receiveListener = new XmppQuickReceiveListener(this);
        this.sendListener = new XmppQuickSendListener(this);
        this.connection = connection;
        this.contextHolder = new ContextRef(appContext);
        this.jid = jid;
        // A null filter lets every stanza reach the listener.
        this.connection.addAsyncStanzaListener(receiveListener, null); //Listener only for Async
        this.connection.addPacketSendingListener(sendListener, null);
    }
}
