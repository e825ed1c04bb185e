/*
 * Turns Smack connection events into ConnectionManager state and bookkeeping. A clean close marks
 * OFFLINE, while an error close marks DISCONNECTED and starts the manager's own retry. Smack's
 * reconnection countdown is stored in reconnectDelaySeconds, so requestState can hold back while
 * that countdown runs.
 */
package com.rensario.encchat.app.connection;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

class ConnectionEventListener implements ConnectionListener{
    final ConnectionManager owner;

    ConnectionEventListener(ConnectionManager m) {
        owner = m;
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {
        //connection has established.
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
        // The session is back, so any ReconnectTask still waiting on the scheduler is dropped.
        owner.authenticated = true;
        owner.cancelReconnectTask();
    }

    @Override
    public void connectionClosed() {
        owner.setConnectionState(ConnectionState.OFFLINE);
        owner.updateReadTimes();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        owner.setConnectionState(ConnectionState.DISCONNECTED);
        owner.updateReadTimes();
        // The state is DISCONNECTED by now, so below the attempt cap this posts a ReconnectTask
        // instead of deferring to a running connect.
        owner.scheduleReconnection();
    }

    @Override
    public void reconnectionSuccessful() {
        owner.reconnectDelaySeconds = -1;
        owner.setConnectionState(ConnectionState.ONLINE);
    }

    @Override
    public void reconnectingIn(int seconds) {
        owner.reconnectDelaySeconds = seconds;
        owner.setConnectionState(ConnectionState.CONNECTING);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        //we have own reconnection algorithm, so that this listener method do nothing.
    }
}
