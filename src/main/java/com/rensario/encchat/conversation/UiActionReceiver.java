/*
 * Dispatches UI actions named by the broadcast's value extra. "Adapter" redraws without
 * auto-scroll. "not_dlc" hides the input controls in a one-to-one chat unless the contact database
 * has an empty request for it. "DELETE" removes the temp file of the message with the given remote
 * file id. "iden_xchange_approve" shows the controls again in a one-to-one chat.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ContactDatabase;

/**
 * UI action broadcast handler.
 */
class UiActionReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    UiActionReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing value extra throws on equals, and the outer catch swallows it, so such a
        // broadcast does nothing.
        try {
            String val = intent.getStringExtra("value");
            if (val.equals("Adapter")) {
                activity.disableAutoScroll();
                activity.messageAdapter.notifyOnUiThread(activity);
                // The view jumps to the newest message only if it was already at the bottom; for
                // example, with 20 items, index 19 is selected.
                if (activity.isAtBottom()) {
                    activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
                }
            } else if (val.equals("not_dlc")) {
                if (!activity.isGroup) {
                    if (!ContactDatabase.getInstance(activity.getApplicationContext()).hasEmptyRequest(activity.chatJid)) {
                        activity.editBar.setVisibility(View.INVISIBLE);
                        activity.subtitleView.setVisibility(View.GONE);
                        activity.refreshChatInfo();
                    }
                }
            } else if (val.equals("DELETE")) {
                // DELETE has its own catch, so its errors are logged, unlike the silent outer
                // catch.
                try {
                    String fileId = intent.getStringExtra("FILEID");
                    if (fileId != null) {
                        ConversationContentData value = ConversationAdapter.messages.findByRemoteId(fileId);
                        activity.deleteTempFile(value);
                    }
                } catch (Exception ex) {
                    AppLogger.logException("ConversationActivity-RefreshReceiverUI", ex);
                }
            } else if (val.equals("iden_xchange_approve")) {
                if (!activity.isGroup) {
                    activity.editBar.setVisibility(View.VISIBLE);
                    activity.subtitleView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
        }
    }
}
