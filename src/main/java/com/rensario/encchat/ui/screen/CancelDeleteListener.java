package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, forgets imageUri. The picked image is the user's own photo, not a
 * temporary copy, so it is not deleted.
 */
class CancelDeleteListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ ChatSettings this$0;

    CancelDeleteListener(ChatSettings chatSettings) {
        this.this$0 = chatSettings;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.this$0.imageUri != null) {
            this.this$0.imageUri = null;
        }
    }
}
