/*
 * Dialog click handler that dismisses its dialog whichever button index is pressed, with no other
 * effect.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
    private final ConversationActivity_v3 activity;

    DialogDismissListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
