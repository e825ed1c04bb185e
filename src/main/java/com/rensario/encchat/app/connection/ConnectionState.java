/*
 * States the connection manager tracks, broadcasts and accepts as requests.
 */
package com.rensario.encchat.app.connection;

public enum ConnectionState {
    OFFLINE,
    CONNECTING,
    ONLINE,
    DISCONNECTING,
    DISCONNECTED,
    RECONNECT_NETWORK,
    RECONNECT_DELAYED
}
