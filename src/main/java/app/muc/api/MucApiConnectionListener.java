/*
 * Creates the manager for each XMPP connection as soon as Smack reports it created.
 */
package app.muc.api;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;

final class MucApiConnectionListener implements ConnectionCreationListener {

    @Override
    public void connectionCreated(XMPPConnection connection) {
        MucApiManager.getInstance(connection);
    }
}
