/*
 * Dialog click handler that dismisses its dialog for any button index and does nothing else.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    private final ConversationActivity_v3 activity;

    CancelDialogListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
