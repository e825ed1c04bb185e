package com.rensario.encchat.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.ShareContact;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

/**
 * Handles taps on conversation rows. The tapped view's id is the key used to find the message, so
 * rows must carry that id for anything to happen.
 */
class ConversationClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;

    ConversationClickListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        int viewId = view.getId();
        ConversationContentData conversationcontentdata = ConversationAdapter.messages.getMessageAt(viewId);
        // Unknown ids and rows that are not outgoing are ignored.
        if (conversationcontentdata == null || !conversationcontentdata.isOutgoing()) {
            return;
        }
        AppLogger.logInfo("ConversationAdapter_v3", (new StringBuilder()).append("OnClickListener:>>>>>>:").append(conversationcontentdata.getMessageType()).toString());
        switch (conversationcontentdata.getMessageType()) {
            default:
                return;

            case 6: // '\006'
            case 61: // '='
                // A shared contact opens the contact screen only when this user did not send it.
                if (!conversationcontentdata.isFromMe()) {
                    String msisdn = conversationcontentdata.getMessage().msisdn;
                    String contactName = conversationcontentdata.getMessage().contactName;
                    OfflineManager.setLongDelay();
                    Intent intent = new Intent(adapter.activity, ShareContact.class);
                    intent.setFlags(0x10000000);
                    intent.setFlags(0x04000000);
                    Bundle bundle = new Bundle();
                    bundle.putString("MOBILE_NUMS", msisdn);
                    bundle.putString("DISPLAY_NAME", contactName);
                    intent.putExtras(bundle);
                    adapter.activity.startActivityForResult(intent, 1006);
                }
                return;

            case 4: // '\004'
            case 7: // '\007'
            case 8: // '\b'
            case 253: 
                // These types reach the retry dialog only when flagged retryable. The four types
                // below always reach it.
                if (conversationcontentdata.isRetryable()) {
                    break;
                }
                return;

            case 402: 
            case 702: 
            case 802: 
            case 804: 
                break;
        }
        StatusDialogBuilder statusdialog = new StatusDialogBuilder(adapter.activity);
        statusdialog.setItems(R.array.img_retry, new ConversationDialogListener(this, conversationcontentdata));
        statusdialog.show();
    }
}
