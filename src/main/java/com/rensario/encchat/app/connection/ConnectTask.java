/*
 * Queued job that runs the manager's full connect-and-login sequence.
 */
package com.rensario.encchat.app.connection;

class ConnectTask implements Runnable {final ConnectionManager owner;
    ConnectTask(ConnectionManager m) {owner = m;}
    @Override
    public void run() {owner.doConnect();}
}
