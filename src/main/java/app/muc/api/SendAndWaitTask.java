/*
 * Sends one room history query and waits for the reply with the same stanza id. It calls the
 * manager's onSuccess or onFailed with the room id; a timeout, an error reply and a lost
 * connection all count as failure.
 */
package app.muc.api;

import app.muc.api.iq.MucHistoryIq;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

class SendAndWaitTask implements Runnable {
    final MucApiManager manager;
    final String roomId, toJid;

    SendAndWaitTask(MucApiManager manager, String roomId, String toJid){
        this.manager = manager;
        this.roomId = roomId;
        this.toJid = toJid;
    }

    @Override
    public void run() {
        XMPPConnection conn = manager.getConnection();
        // This sets the from mode for the whole connection, not just this query.
        conn.setFromMode(XMPPConnection.FromMode.USER);

        MucHistoryIq iq = new MucHistoryIq(roomId);
        iq.setTo(toJid);
        // The collector is created before sending so that a reply arriving quickly is not missed.
        PacketCollector collector = conn.createPacketCollector(new StanzaIdFilter(iq.getStanzaId()));

        try{

            conn.sendStanza(iq);
            // waits up to 30 seconds for the reply
            Stanza stanza = collector.nextResult(30000L);
            // Cancelling removes the collector from the connection so it stops gathering stanzas.
            collector.cancel();

            // Null means no reply arrived in time; an error reply also counts as failure.
            if(stanza == null || stanza.getError() != null){
                manager.onFailed(roomId);
            } else {
                manager.onSuccess(roomId);
            }

        } catch (NotConnectedException e) {
            // The collector must also be released on this path, because it was registered before
            // the send failed.
            collector.cancel();
            manager.onFailed(roomId);
        }
    }
}
