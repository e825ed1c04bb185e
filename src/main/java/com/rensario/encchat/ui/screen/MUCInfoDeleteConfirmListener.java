/*
 * OK handler of the delete dialog that checks connectivity, then runs a delete task for the
 * current group JID with the "delete" argument.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.tasks.ClearConversationTask;

class MUCInfoDeleteConfirmListener implements DialogInterface.OnClickListener {
    final MUCInfoDeleteClickListener clickListener;

    MUCInfoDeleteConfirmListener(MUCInfoDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deleting needs the network, so when offline it shows the no-connection dialog and starts
        // no task.
        if (!Validator.isNetworkConnected(this.clickListener.screen.hostActivity)) {
            Validator.showInfoDialog(this.clickListener.screen.hostActivity, R.string.no_connection_message);
            return;
        }
        ClearConversationTask task = new MUCInfoDeleteTask(this, this.clickListener.screen.hostActivity);
        // An error while starting the task is logged under the info screen tag, and the dialog
        // simply closes.
        try {
            task.execute(new String[]{MUCInfoScreen.currentJid, "delete"});
        } catch (Exception e) {
            AppLogger.logException("MUCInfoScreen", e);
        }
    }
}
