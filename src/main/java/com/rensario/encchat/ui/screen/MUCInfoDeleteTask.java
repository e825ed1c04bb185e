package com.rensario.encchat.ui.screen;

import android.app.Activity;

import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.tasks.ClearConversationTask;

class MUCInfoDeleteTask extends ClearConversationTask {
    final MUCInfoDeleteConfirmListener confirmListener;

    MUCInfoDeleteTask(MUCInfoDeleteConfirmListener confirmListener, Activity activity) {
        super(activity);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClearFinished(boolean result, Activity activity) {
        // On failure nothing happens and the screen stays open. On success the list status is
        // refreshed and RESULT_OK goes back to the caller.
        if (result) {
            ConversationListManager.getInstance().removeConversation(ConversationListManager.getInstance().findConversationById(MUCInfoScreen.currentJid));
            try {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
