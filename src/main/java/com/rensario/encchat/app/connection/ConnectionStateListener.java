/*
 * Receives each new connection state after the manager changes it.
 */
package com.rensario.encchat.app.connection;

public interface ConnectionStateListener {
    void onStateChanged(ConnectionState state);
}
