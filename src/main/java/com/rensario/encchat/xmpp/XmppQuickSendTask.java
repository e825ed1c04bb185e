/*
 * The thread body for one sent stanza. It takes the context and JID from the owning
 * XmppQuickConnection and gives them, with the stanza, to QuickSentProcessor. Nothing happens if
 * the context is gone. Exceptions are only logged, under the same tag and text that the receive
 * task uses.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

import org.jivesoftware.smack.packet.Stanza;

class XmppQuickSendTask implements Runnable
{

    final XmppQuickSendListener listener;
    final Stanza stanza;

    XmppQuickSendTask(XmppQuickSendListener listener, Stanza p)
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
                QuickSentProcessor aProcessor = new QuickSentProcessor(context, stanza, listener.owner.jid);
                aProcessor.process();
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("XmppQuickListener", "DoProcessReceivePacket:e:" + e);

        }
    }
}
