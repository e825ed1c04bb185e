package com.rensario.encchat.profile;

import android.app.Activity;

import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.tasks.ClearConversationTask;

class ClearChatTask extends ClearConversationTask
{
    final ClearChatConfirmListener confirmListener;

    ClearChatTask(ClearChatConfirmListener confirmListener, Activity activity)
    {
        super(activity);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClearFinished(boolean success, Activity activity)
    {
        // On success, the emptied conversation for this jid leaves the chat list. On failure,
        // nothing is refreshed.
        if (success)
        {
            ConversationListManager.getInstance().removeConversation(
                    ConversationListManager.getInstance().findConversationById(confirmListener.clearListener.profileHome.jid));
        }
    }
}
