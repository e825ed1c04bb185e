/*
 * The thread body for one incoming stanza. It reads the context and JID from the owning
 * XmppQuickConnection through the listener. It passes them with the stanza to
 * XmppQuickIncomingProcessor, with the JID serving as the resource. If the context has been
 * released, nothing is processed, and any exception is logged rather than thrown.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

import org.jivesoftware.smack.packet.Stanza;

class XmppQuickReceiveTask implements Runnable
{

    final XmppQuickReceiveListener listener;
    final Stanza stanza;

    XmppQuickReceiveTask(XmppQuickReceiveListener listener, Stanza p)
    {
        this.listener = listener;
        this.stanza = p;
    }

    @Override
    public void run()
    {
        try
        {
            Context context = listener.owner.contextHolder.getContext();
            if (context != null)
            {
                XmppQuickIncomingProcessor aProcessor = new XmppQuickIncomingProcessor(context, stanza, listener.owner.jid);
                aProcessor.process();
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("XmppQuickListener", "DoProcessReceivePacket:e:" + e);

        }
    }
}
