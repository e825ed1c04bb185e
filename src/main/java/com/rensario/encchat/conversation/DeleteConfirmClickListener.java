/*
 * Handles the chosen item of a delete dialog for one message. The adapter's removal result decides
 * whether the list is redrawn and the message's stored and temporary files are removed.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;

import com.rensario.encchat.app.DbFacade;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final ConversationActivity_v3 activity;
    final ConversationContentData message;

    DeleteConfirmClickListener(ConversationActivity_v3 activity, ConversationContentData message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only item 0 removes the message locally. markAsReadStatic runs for every choice, including
        // after a failed removal.
        switch (which) {
            case 0:
                // deleteMessage returning false skips the redraw and all file cleanup for this
                // message.
                if (this.activity.messageAdapter.deleteMessage(this.message.getMsgId())) {
                    this.activity.messageAdapter.notifyDataSetChanged();
                    // Stored files are looked up by mediaKey, so a message without one only has
                    // its temporary file handled.
                    if (this.message.mediaKey != null) {
                        DbFacade.deleteFilesById(this.activity.context, this.message.mediaKey);
                    }
                    this.activity.deleteTempFile(this.message);
                }
                break;
        }
        ConversationActivity_v3.markAsReadStatic(this.activity, this.message.getMsgId());
    }
}
