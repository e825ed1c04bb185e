/*
 * Writes a fixed text into a TextView. PresenceLoader posts it with runOnUiThread, since a view
 * may only be changed on its UI thread.
 */
package com.rensario.encchat.conversation;

import android.widget.TextView;

class SetTextRunnable implements Runnable {
    final PresenceLoader owner;
    final TextView view;
    final String text;

    SetTextRunnable(PresenceLoader owner, TextView view, String text) {
        this.owner = owner;
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        view.setText(this.text);
    }
}
