/*
 * Handles taps on conversation rows. It finds the row's data in the adapter's shared message
 * store, using the tapped view's id as the position. Only outgoing rows react. A contact card from
 * someone else opens the contact-sharing screen. A media row opens a two-item dialog whose choices
 * ConversationDialogListener carries out. Single media items must first be marked retryable, while
 * list and file media always get the dialog.
 */
package com.rensario.encchat.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.ShareContact;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ConversationClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;

    ConversationClickListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        int viewId = view.getId();
        // The view id doubles as the index into the static message store, so each row's view must
        // carry its position as its id; a null entry means the tap is ignored.
        ConversationContentData contentData = ConversationAdapter.messages.getMessageAt(viewId);
        if (contentData == null || !contentData.isOutgoing()) {
            return;
        }
        AppLogger.logInfo("ConversationAdapter_v3", (new StringBuilder()).append("OnClickListener:>>>>>>:").append(contentData.getMessageType()).toString());
        switch (contentData.getMessageType()) {
            default:
                return;

            case ChatMessage.VCARD_CODE:
            case ChatMessage.BROADCAST_VCARD_CODE:
                // Cards the user sent are not reopened; only cards from the other side start the
                // picker, with the number and name passed as extras.
                if (!contentData.isFromMe()) {
                    String msisdn = contentData.getMessage().msisdn;
                    String contactName = contentData.getMessage().contactName;
                    OfflineManager.setLongDelay();
                    Intent intent = new Intent(adapter.activity, ShareContact.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("MOBILE_NUMS", msisdn);
                    bundle.putString("DISPLAY_NAME", contactName);
                    intent.putExtras(bundle);
                    adapter.activity.startActivityForResult(intent, ShareContact.REQUEST_PICK_CONTACT);
                }
                return;

            case ChatMessage.IMG_CODE:
            case ChatMessage.AUDIO_CODE:
            case ChatMessage.VIDEO_CODE:
            case ChatMessage.DDL_IMG_CODE:
                // Single media offer the dialog only after a failure has marked them retryable;
                // otherwise the tap does nothing.
                if (contentData.isRetryable()) {
                    break;
                }
                return;

            case ChatMessage.IMG_LIST_FILE_CODE:
            case ChatMessage.AUDIO_LIST_FILE_CODE:
            case ChatMessage.VIDEO_C_FILE_CODE:
            case ChatMessage.VIDEO_LIST_FILE_CODE:
                // These types reach the dialog without any retryable check.
                break;
        }
        // Item order matters: the dialog listener treats index 0 as retry or download and index 1
        // as delete.
        StatusDialogBuilder statusdialog = new StatusDialogBuilder(adapter.activity);
        statusdialog.setItems(R.array.img_retry, new ConversationDialogListener(this, contentData));
        statusdialog.show();
    }
}
