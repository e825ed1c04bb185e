/*
 * OK handler of the clear dialog that starts a clear task for the current group JID with the
 * "clear" argument. Any exception thrown while starting it is swallowed, so the dialog closes
 * silently.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.tasks.ClearConversationTask;

class MUCInfoClearConfirmListener implements DialogInterface.OnClickListener {
    final MUCInfoClearClickListener clickListener;

    MUCInfoClearConfirmListener(MUCInfoClearClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClearConversationTask task = new MUCInfoClearTask(this, this.clickListener.screen.hostActivity);
        try {
            task.execute(new String[]{MUCInfoScreen.currentJid, "clear"});
        } catch (Exception e) {
        }
    }
}
