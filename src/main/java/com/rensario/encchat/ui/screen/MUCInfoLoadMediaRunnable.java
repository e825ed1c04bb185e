/*
 * Counts the stored files for the current group JID in the contact database, keeps the count in
 * pendingRequests, then posts the label update to the UI thread.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.ContactDatabase;

class MUCInfoLoadMediaRunnable implements Runnable {
    final MUCInfoScreen screen;

    MUCInfoLoadMediaRunnable(MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.pendingRequests = ContactDatabase.getInstance(this.screen.hostActivity).countFilesByJid(MUCInfoScreen.currentJid);
        this.screen.runOnUiThread(new MUCInfoMediaSpaceRunnable(this));
    }
}
