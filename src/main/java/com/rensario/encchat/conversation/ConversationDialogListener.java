/*
 * Carries out the choice made in the dialog opened by ConversationClickListener, working through
 * the adapter that listener holds.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;

import com.rensario.encchat.app.DbFacade;
import com.rensario.ec.encchat.util.img.ImageReceiveHelper;

class ConversationDialogListener implements DialogInterface.OnClickListener {
    final ConversationClickListener clickListener;
    final ConversationContentData message;

    ConversationDialogListener(ConversationClickListener listener, ConversationContentData contentData) {
        clickListener = listener;
        message = contentData;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // Retry: the user's own media go to the adapter's retryMedia. Media from others
                // are downloaded again through ImageReceiveHelper after updateMedia(0, 34, refId,
                // 30) marks the row active and not retryable, so the list redraws it as in
                // progress.
                if (message.isFromMe()) {
                    clickListener.adapter.retryMedia(message);
                    break;
                }
                message.setRetryable(false);
                message.updateMedia(0, 34, message.getMessage().refId, 30);
                new ImageReceiveHelper(clickListener.adapter.activity, message.getMessage(), clickListener.adapter.senderJid, message.msgId, message.mediaKey, message.getMessage().isEncrypted);
                clickListener.adapter.notifyDataSetChanged();
                break;
            case 1:
                // Delete: removes the row from the adapter, then its database record by message
                // JSON and its file by display name, and redraws the list.
                clickListener.adapter.removeFromStore(message.msgId);
                DbFacade.deleteMessageByData(clickListener.adapter.activity, message.getMessage().getJson());
                DbFacade.deleteFileByServerName(clickListener.adapter.activity, message.getDisplayName());
                clickListener.adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
