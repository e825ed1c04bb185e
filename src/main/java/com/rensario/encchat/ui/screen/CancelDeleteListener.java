package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, forgets imageUri. The picked image is the user's own photo, not a
 * temporary copy, so it is not deleted.
 */
class CancelDeleteListener implements DialogInterface.OnCancelListener {
    final ChatSettings chatSettings;

    CancelDeleteListener(ChatSettings chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.chatSettings.imageUri != null) {
            this.chatSettings.imageUri = null;
        }
    }
}
