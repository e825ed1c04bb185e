/*
 * Clear task for the group info screen whose completion step runs whatever the result flag says.
 * It reloads and resets the conversation list, broadcasts a refresh with the clear flag and the
 * current JID, then finishes the host activity.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.os.Bundle;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.tasks.ClearConversationTask;

class MUCInfoClearTask extends ClearConversationTask {
    final MUCInfoClearConfirmListener confirmListener;

    MUCInfoClearTask(MUCInfoClearConfirmListener confirmListener, Activity activity) {
        super(activity);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClearFinished(boolean result, Activity activity) {
        // The reload comes before the reset and both come before the broadcast, so the refresh
        // goes out only after the list state has changed.
        ConversationListManager.getInstance().loadConversations();
        ConversationListManager.getInstance().resetConversations();
        Bundle bundle = new Bundle();
        bundle.putBoolean("clear", true);
        bundle.putString("JID", MUCInfoScreen.currentJid);
        LocalBroadcastHelper.getInstance().sendBroadcast(this.confirmListener.clickListener.screen.hostActivity, ChatService.XMPP_REFRESH_ACTION, bundle);
        this.confirmListener.clickListener.screen.hostActivity.finish();
    }
}
