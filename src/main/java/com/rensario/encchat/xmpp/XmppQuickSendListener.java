/*
 * Receives each stanza that the connection sends and starts a new thread per stanza with
 * XmppQuickSendTask, returning at once.
 */
package com.rensario.encchat.xmpp;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

class XmppQuickSendListener implements StanzaListener
{

    final XmppQuickConnection owner;

    XmppQuickSendListener(XmppQuickConnection owner)
    {
        this.owner = owner;
    }

    @Override
    public void processPacket(Stanza stanza)
    {
        XmppQuickSendTask task = new XmppQuickSendTask(this, stanza);
        new Thread(task).start();
    }
}
