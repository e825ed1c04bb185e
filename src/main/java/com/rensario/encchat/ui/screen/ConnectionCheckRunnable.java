package com.rensario.encchat.ui.screen;

import android.content.Context;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Checks the XMPP connection in the background, then reports a status string through the handler.
 */
class ConnectionCheckRunnable implements Runnable {
    final /* synthetic */ SystemStatus this$0;

    ConnectionCheckRunnable(SystemStatus systemStatus) {
        this.this$0 = systemStatus;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // Waits 2 s before the first check.
            Thread.sleep(2000L);
            XMPPConnection xmpp = ConnectionManager.getInstance(this.this$0.getApplicationContext()).getConnection();
            // No connection object, or one that is not connected, leads to a resource release
            // followed by a polling wait.
            if (xmpp == null || !xmpp.isConnected()) {
                AppUtils.releaseResources((Context) this.this$0);
                boolean connected = false;
                // Polls once per second for up to 20 tries. The worst case is about 2 + 20 = 22 s
                // before reporting.
                for (int i = 0; i < 20; i++) {
                    // This keeps checking the reference fetched earlier. If that reference was
                    // null, every try fails and the problem status is reported.
                    if (xmpp != null && xmpp.isConnected()) {
                        connected = true;
                        break;
                    }
                    Thread.sleep(1000L);
                }
                if (connected) {
                    this.this$0.statusText = this.this$0.getApplicationContext().getResources().getString(R.string.systemstatus_normal);
                } else {
                    this.this$0.statusText = this.this$0.getApplicationContext().getResources().getString(R.string.systemstatus_problem);
                }
                this.this$0.statusHandler.sendMessage(this.this$0.statusHandler.obtainMessage());
                return;
            }
            this.this$0.statusText = this.this$0.getApplicationContext().getResources().getString(R.string.systemstatus_normal);
            this.this$0.statusHandler.sendMessage(this.this$0.statusHandler.obtainMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
