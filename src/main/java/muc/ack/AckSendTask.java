/*
 * Sends one MucReceiptIq for a message id and waits up to 30 seconds for a stanza with the same
 * stanza id, then reports success or failure to the manager. Success removes the id from the
 * failed store; failure leaves it stored for a later resend.
 */
package muc.ack;

import app.iq.receipt.MucReceiptIq;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

class AckSendTask implements Runnable {

    final MucAckManager manager;
    final String ackId;
    final String recipient;

    AckSendTask(MucAckManager manager, String ackId, String recipient) {
        this.manager = manager;
        this.ackId = ackId;
        this.recipient = recipient;
    }

    @Override
    public void run() {

        XMPPConnection connection = manager.getConnection();

        // Changes the from mode for the whole connection, not only for this stanza.
        connection.setFromMode(XMPPConnection.FromMode.USER);

        MucReceiptIq iq = new MucReceiptIq(ackId);
        iq.setTo(recipient);

        // Created before sending so that a fast reply is not missed; it is cancelled on every exit
        // to unregister it.
        PacketCollector collector = connection.createPacketCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            connection.sendStanza(iq);
            Stanza response = collector.nextResult(30000L);
            collector.cancel();

            if (response == null) {
                manager.onFailed(ackId);
            } else {
                manager.onSuccess(ackId);
            }
        } catch (SmackException.NotConnectedException e) {
            collector.cancel();
            manager.onFailed(ackId);
        }
    }
}
