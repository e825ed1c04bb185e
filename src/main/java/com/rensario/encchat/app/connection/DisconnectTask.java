/*
 * Graceful shutdown run on the manager's connection queue. It stops pending reconnections and
 * sends an unavailable presence while closing. It then records the user's own last-seen time and
 * marks the manager OFFLINE.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.app.AppPreferences;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

class DisconnectTask implements Runnable{
    final ConnectionManager owner;

    DisconnectTask(ConnectionManager m) {
        owner = m;
    }

    @Override
    public void run() {
        // This is cancelled first so no ReconnectTask reopens the connection during the shutdown.
        owner.cancelReconnectTask();
        owner.setConnectionState(ConnectionState.DISCONNECTING);
        if ( owner.connection != null ) {
            Presence presence = new Presence(Presence.Type.unavailable);
            try {
                owner.connection.disconnect(presence);
            } catch (SmackException.NotConnectedException e) {
                // already disconnected
            }
            AppPreferences.initInstance(owner.context).setOwnLastSeen(System.currentTimeMillis());
            owner.setConnectionState(ConnectionState.OFFLINE);
            AppSettings.enabled = true;
        }
    }
}
