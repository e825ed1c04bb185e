/*
 * Timed retry step: it counts the attempt, stores the next delay from getReconnectDelay and asks
 * for ONLINE again.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.util.AppLogger;

class ReconnectTask implements Runnable {
    final ConnectionManager owner;

    ReconnectTask(ConnectionManager m) {
        owner = m;
    }

    @Override
    public void run() {
        owner.reconnectCount ++;
        // For example, when the count reaches 3, 10000 ms becomes 20000 ms.
        owner.reconnectDelayMs = owner.getReconnectDelay();
        AppLogger.logDebug(ConnectionManager.TAG, "Class(ConnectionManager) - Method(" + "run" + ") - Line(" + 239 + "): Start reconnection, count: " + owner.reconnectCount);
        owner.requestState(ConnectionState.ONLINE);
    }
}
