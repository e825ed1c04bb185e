/*
 * Shows the connection-problem info dialog on the info screen; the avatar upload failure path
 * posts it to the UI thread.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class MUCInfoConnectionErrorRunnable implements Runnable {
    final MUCInfoAvatarUploadCallback callback;

    MUCInfoConnectionErrorRunnable(MUCInfoAvatarUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Validator.showInfoDialog(this.callback.screen, R.string.has_connection_message);
    }
}
