/*
 * Routes a dialog choice for one message to the conversation activity's static openMessageStatic
 * or removeMessageStatic helper.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;

class DeleteDialogClickListener implements DialogInterface.OnClickListener {
    final ConversationActivity_v3 activity;
    final ConversationContentData message;

    /**
     * The message may be null; it is stored as given and checked only for item 0.
     */
    DeleteDialogClickListener(ConversationActivity_v3 activity, ConversationContentData message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 acts only when a message exists. Item 1 calls removeMessageStatic even with a null
        // message. Other items do nothing.
        switch (which) {
            case 0:
                if (this.message != null) {
                    ConversationActivity_v3.openMessageStatic(this.activity, this.message);
                    break;
                }
                break;
            case 1:
                ConversationActivity_v3.removeMessageStatic(this.activity, this.message);
                break;
            default:
                return;
        }
    }
}
