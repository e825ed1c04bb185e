/*
 * Checks the chat server connection in the background and reports the outcome to SystemStatus. It
 * stores either the normal or the problem string in statusText, then posts an empty message to
 * statusHandler, whose handler reads that field to build the result dialog. statusText must
 * therefore be written before the message is sent.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;

import org.jivesoftware.smack.XMPPConnection;

class ConnectionCheckRunnable implements Runnable {
    final SystemStatus systemStatus;

    ConnectionCheckRunnable(SystemStatus systemStatus) {
        this.systemStatus = systemStatus;
    }

    @Override
    public void run() {
        try {
            // Waits two seconds before the first check; because the whole check sleeps on the
            // calling thread, it must not run on the UI thread.
            Thread.sleep(2000L);
            XMPPConnection xmpp = ConnectionManager.getInstance(this.systemStatus.getApplicationContext()).getConnection();
            if (xmpp == null || !xmpp.isConnected()) {
                AppUtils.releaseResources(this.systemStatus);
                boolean connected = false;
                // Polls up to 20 times at one-second intervals, about 20 seconds in all, each time
                // checking the same xmpp reference fetched above; a connected result ends the loop
                // early.
                for (int i = 0; i < 20; i++) {
                    if (xmpp != null && xmpp.isConnected()) {
                        connected = true;
                        break;
                    }
                    Thread.sleep(1000L);
                }
                if (connected) {
                    this.systemStatus.statusText = this.systemStatus.getApplicationContext().getResources().getString(R.string.systemstatus_normal);
                } else {
                    this.systemStatus.statusText = this.systemStatus.getApplicationContext().getResources().getString(R.string.systemstatus_problem);
                }
                this.systemStatus.statusHandler.sendMessage(this.systemStatus.statusHandler.obtainMessage());
                return;
            }
            this.systemStatus.statusText = this.systemStatus.getApplicationContext().getResources().getString(R.string.systemstatus_normal);
            this.systemStatus.statusHandler.sendMessage(this.systemStatus.statusHandler.obtainMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
