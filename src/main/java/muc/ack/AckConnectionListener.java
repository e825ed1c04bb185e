/*
 * Creates a MucAckManager for each newly created XMPP connection, so acks can be sent on it
 * without setup.
 */
package muc.ack;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;

final class AckConnectionListener implements ConnectionCreationListener {
    @Override
    public void connectionCreated(XMPPConnection connection) {
        // Create the manager
        MucAckManager.getInstanceFor(connection);
    }
}
