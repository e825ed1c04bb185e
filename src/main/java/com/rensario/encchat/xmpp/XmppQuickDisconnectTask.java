/*
 * A Runnable that disconnects the owner's XMPP connection off the calling thread and then clears
 * the owner's reference. Any exception is swallowed, and the reference then stays set.
 */
package com.rensario.encchat.xmpp;

class XmppQuickDisconnectTask implements Runnable
{
    final XmppQuickLogin owner;

    XmppQuickDisconnectTask(XmppQuickLogin owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            owner.connection.disconnect();
            owner.connection = null;
        }
        catch (Exception aException)
        {
            // We couldn't remove the connection
        }
    }
}
