/*
 * Receives every incoming stanza that XmppQuickConnection registers it for, and starts a new
 * thread per stanza that runs XmppQuickReceiveTask. processPacket returns as soon as the thread
 * has started.
 */
package com.rensario.encchat.xmpp;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

class XmppQuickReceiveListener implements StanzaListener
{

    final XmppQuickConnection owner;

    XmppQuickReceiveListener(XmppQuickConnection owner)
    {
        this.owner = owner;
    }

    @Override
    public void processPacket(Stanza stanza)
    {
        XmppQuickReceiveTask task = new XmppQuickReceiveTask(this, stanza);
        new Thread(task).start();
    }
}
