package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, deletes the image created at imageUri.
 */
class CancelDeleteListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ ChatSettings this$0;

    CancelDeleteListener(ChatSettings chatSettings) {
        this.this$0 = chatSettings;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.this$0.imageUri != null) {
            this.this$0.getContentResolver().delete(this.this$0.imageUri, null, null);
            // Cleared so a later cancel does not delete the same entry again.
            this.this$0.imageUri = null;
        }
    }
}
