/*
 * Conversation adapter whose event hooks call back into one ConversationActivity_v3. A data change
 * reloads the full history, and an added message goes to the activity's static click handler. A
 * removal only opens the delete menu for that item. A media retry logs the source path and resends
 * through sendMediaMessage with 401 ahead of the original arguments.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

import app.chat.GroupConversation;

import com.rensario.encchat.util.AppLogger;

class ConversationSenderCallback extends ConversationAdapter {

    final ConversationActivity_v3 screen;

    ConversationSenderCallback(ConversationActivity_v3 screen, Activity activity, ConversationHolder conversationHolder, boolean isMUC, String jid, GroupConversation groupConversation) {
        super(activity, conversationHolder, isMUC, jid, groupConversation);
        this.screen = screen;
    }

    @Override
    public void onChanged() {
        this.screen.loadHistory();
    }

    @Override
    public void onMessageAdded(ConversationContentData messageItem) {
        // A tap on a bubble goes to the activity's click handling (open, play, resend).
        ConversationActivity_v3.onMessageClickStatic(this.screen, messageItem);
    }

    @Override
    public void retrySendMedia(String jid, String type, String sourceFilepath, int mode, String msgId, String select) {
        AppLogger.logInfo("ConversationAdapter_v3", "retrySendMedia:" + sourceFilepath);
        this.screen.sendMediaMessage(401, jid, type, sourceFilepath, mode, msgId, select);
    }

    @Override
    public void onMessageRemoved(ConversationContentData o) {
        this.screen.showDeleteMenu(o);
    }
}
