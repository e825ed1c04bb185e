/*
 * Dialog click handler that unblocks the conversation's contact, whichever button was pressed.
 * With a network connection it shows a loading dialog and hands the work to BlockRunnable on a new
 * thread. Without one it only shows the activity's no-connection notice.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.ChatService;

import android.content.DialogInterface;

import com.rensario.encchat.ui.screen.LoadingScreen;

class BlockDialogListener implements DialogInterface.OnClickListener {

    final ConversationActivity_v3 activity;

    BlockDialogListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ChatService.isNetworkConnected(activity)) {
            LoadingScreen fetch = new LoadingScreen(activity.context);
            fetch.showDialog();
            new Thread(new BlockRunnable(this, fetch)).start();
        } else {
            ConversationActivity_v3.showNoConnectionStatic(activity, activity);
        }
    }

}
